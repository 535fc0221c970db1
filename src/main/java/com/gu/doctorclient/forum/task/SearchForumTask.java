/*
 * Runs a keyword search of forum topics off the UI thread and parses the JSON array reply into
 * PostItem objects. It inserts those objects straight into the caller's list from the background
 * thread. Afterwards it tells the delegator on the UI thread how many items were added and whether
 * they went to the head or the tail. The caller should not touch the list until a callback
 * arrives.
 */
package com.gu.doctorclient.forum.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.doctorclient.forum.PostItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 动态--搜索某个具体帖子
 * */
public class SearchForumTask extends AsyncTask<Void, Void, Boolean> {
	
	private String keyword;
	private Context context;
	private List<PostItem> list;
	private int pageIndex;
	private int addnum;
	private boolean addToHead;
	private SearchForumDelegator delegator;
	
	public SearchForumTask(Context c,List<PostItem> list, String keyword,int page,boolean addToHead,SearchForumDelegator delegator){
		context = c;
		this.list = list;
		this.keyword = keyword;
		pageIndex = page;
		this.delegator = delegator;
		this.addToHead = addToHead;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		// The keyword is passed through Uri.encode so spaces and non-ASCII characters stay valid
		// in the path, and the page number goes in the query string.
		String partStr = "http://app.example/bbs/topic/list/true/"+Uri.encode(keyword)+"?pageIndex="+pageIndex;
		String response  = HttpController.getStringContent(context,partStr, cookiestr);
		// A reply containing "status":false counts as failure before any parsing, while a null
		// reply skips parsing and reaches the final return false.
		if(response!=null && response.contains("\"status\":false")){
			return false;
		}
		
		// The count is reset so the delegator gets only this run's additions.
		addnum = 0;
		Gson gson = null; 
		JSONArray array = null;
		JSONObject jsonobj = null;
		
		if(response != null){
			gson = new Gson(); 
			try {
				array = new JSONArray(response);
			} catch (JSONException e1) {
				e1.printStackTrace();
				// Failing here leaves the list unchanged; a failure at a later element returns
				// false but keeps the items already inserted.
				return false;
			}
			for (int i = 0; i < array.length(); i++) {
				try {
					jsonobj = array.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
				if(jsonobj!=null){
					PostItem info = gson.fromJson(jsonobj.toString(), PostItem.class);
					// Items with a null userid are dropped. At the head, the kept items go at
					// indices 0, 1, 2… in page order, so existing [a,b] plus new [x,y] gives
					// [x,y,a,b].
					if(addToHead && info.getUserid() !=null){
						// 按已加入的条数插入，跳过的条目不占位置
						list.add(addnum,info);
						addnum++;
					}else if(!addToHead &&  info.getUserid() !=null){
						list.add(info);
						addnum++;
					}
				}
			}
			return true;
		}
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(result!=null && result){
			if(delegator != null){
				delegator.onSearchForumSuc(addnum,addToHead);
			}
		}else{
			if(delegator != null){
				delegator.onSearchForumFai(addToHead);
			}
		}
		// The delegator and list references are dropped once the result is delivered.
		delegator = null;
		list = null;
	}
	
	public interface SearchForumDelegator{
		public void onSearchForumSuc(int addnum,boolean addToHead);
		public void onSearchForumFai(boolean addToHead);
	}
}
