/*
 * Loads one page of the forum topic list and merges its items into a list owned by the caller,
 * either ahead of the existing items or after them. The background thread changes that list
 * directly, so the caller must leave it alone until a callback arrives. addnum then tells the
 * delegator how many items were inserted. Both the delegator and the list reference are dropped
 * after the callback.
 */
package com.gu.doctorclient.forum.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.doctorclient.forum.PostItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetForumIndexDataTask extends AsyncTask<Void,Void,Boolean>{

	public interface GetForumIndexDataDelegator
	{
		public void onGetForumIndexDataSuc(int addnum,boolean addToHead);
		public void onGetForumIndexDataFai(boolean addToHead);
	}
	
	private Context context;
	private List<PostItem> list;
	private int pageIndex;
	private GetForumIndexDataDelegator delegator;
	private boolean addToHead;
	private int addnum;
	
	public GetForumIndexDataTask(Context context,List<PostItem> list,int pageIndex,boolean addToHead,GetForumIndexDataDelegator delegator)
	{
		this.context=context;
		this.list=list;
		this.pageIndex=pageIndex;
		this.delegator=delegator;
		this.addToHead=addToHead;
		
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		
		String cookiestr= DataManager.getInstance().getCookieStr(context);
		String url=Constants.GET_FORUM_INDEX_DATA_BY_PAGER_URL+"?pageIndex="+pageIndex;
		String result=HttpController.getStringContent(context,url,cookiestr);
		addnum=0;
		if(result==null)
			return false;
		if(result.contains("\"status\":false"))
		{
		    return false;
		}
		Gson gson=new Gson();
		JSONArray jsonarray;
		try {
			jsonarray=new JSONArray(result);		
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		for(int i=0;i<jsonarray.length();i++)
		{
			JSONObject jsonobj;
			try {
				jsonobj=jsonarray.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
				// Returning false here still leaves any items already inserted from earlier
				// elements in the list.
				return false;
			}
			if(jsonobj!=null)
			{
				PostItem info=gson.fromJson(jsonobj.toString(), PostItem.class);
				// Items with a null userid are skipped and not counted. With addToHead, inserting
				// at index addnum keeps the page's order at the front; for example, A, B and C
				// land at indexes 0, 1 and 2, ahead of the old entries.
				if(addToHead&&info.getUserid()!=null)
				{
					list.add(addnum,info);
					addnum++;
				}
				else if(!addToHead&&info.getUserid()!=null)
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
		if(result!=null&&result==true)
		{
			if(delegator!=null)
				delegator.onGetForumIndexDataSuc(addnum,addToHead);
		}
		else
		{
			if(delegator!=null)
				delegator.onGetForumIndexDataFai(addToHead);
		}
		delegator=null;
		list=null;
	}	
}
