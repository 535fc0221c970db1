/*
 * Fetches one page of the "my topics" list for the given id, using a URL fixed at construction.
 * Each element is parsed with Gson into a PostTopicJsonBean and added to the caller's list, either
 * at the head or at the end. errorstr gets one fixed message when the response is null. It gets
 * another when the body contains "status":false or is not a valid JSON array. The delegator
 * receives that message together with addToHead so it knows which end was being loaded.
 */
package com.gu.doctorclient.forum.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.PostTopicJsonBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyTopicForumTask extends AsyncTask<Void,Void,Boolean>{
	
	public interface GetMyForumDelegator
	{
		public void onGetMyForumSuc(int addnum,boolean addToHead);
		public void onGetMyForumFai(boolean addToHead,String error);
	}
	
	private Context context;
	private GetMyForumDelegator delegator;
	private String url;
	private boolean addToHead;
	private List<PostTopicJsonBean> list;
	private String errorstr;
	private int addnum;
	
	public GetMyTopicForumTask(Context context,String id,int pageIndex,boolean addToHead,GetMyForumDelegator delegator,List<PostTopicJsonBean> list)
	{
		this.context=context;
		this.delegator=delegator;
		this.addToHead=addToHead;
		this.list=list;
		// The id and page are baked into the URL here; for example, id "5" and pageIndex 1 give
		// GET_MY_TOPIC_FORUM_URL + "/5?pageIndex=1".
		this.url=Constants.GET_MY_TOPIC_FORUM_URL+"/"+id+"?pageIndex="+pageIndex;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String cookiestr= DataManager.getInstance().getCookieStr(context);
		String result=HttpController.getStringContent(context,url,cookiestr);
		Log.i("tag","result="+result);
		if(result==null)
		{
			errorstr="网络错误";
		    return false;
		}
		else if(result.indexOf("\"status\":false")!=-1)
		{
			errorstr="服务端错误";
			return false;
		}
		Gson gson=new Gson();
		JSONArray jsonarray;
		try {
			jsonarray=new JSONArray(result);		
		} catch (JSONException e) {
			e.printStackTrace();
			errorstr="服务端错误";
			return false;
		}
		for(int i=0;i<jsonarray.length();i++)
		{
			JSONObject jsonobj;
			try {
				jsonobj=jsonarray.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
				errorstr="服务端错误";
				// Items added before the unreadable element remain in the list although the task
				// reports failure.
				return false;
			}
			if(jsonobj!=null)
			{
				PostTopicJsonBean info=gson.fromJson(jsonobj.toString(), PostTopicJsonBean.class);
				if(addToHead)
				{
					// Inserting at the element's own index keeps the page's order at the front;
					// for example, a three-item page fills indexes 0 to 2 and shifts existing
					// entries back by three.
					list.add(i,info);
					addnum++;
				}
				else if(!addToHead)
				{
					list.add(info);
					addnum++;
				}
			}
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	
		// result is never null because doInBackground returns only true or false, so this unboxing
		// is sound.
		if(result&&delegator!=null)
		{
			delegator.onGetMyForumSuc(addnum, addToHead);
		}
		else if(!result&&delegator!=null)
		{
			delegator.onGetMyForumFai(addToHead,errorstr);
		}
	}

}
