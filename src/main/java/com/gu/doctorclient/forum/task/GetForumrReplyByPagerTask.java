/*
 * Fetches one further page of replies for a topic and parses each element with Gson. Each reply is
 * appended to the reply list of the PostDetailJsonItem the caller supplied, and that list is
 * created if it is null. The caller's object is changed on the background thread, and addnum
 * reports how many replies were appended. Failures carry no message: a null response, a
 * "status":false body or malformed JSON all lead to onGetForumDetailDataByPagerFai. The references
 * to delegator and data are dropped after the callback.
 */
package com.gu.doctorclient.forum.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.PostDetailJsonItem;
import com.gu.appapplication.jsonbean.PostDetailReplyJsonItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetForumrReplyByPagerTask extends AsyncTask<Void,Void,Boolean>{
	
	public interface GetForumrReplyByPagerDelegator
	{
		public void onGetForumDetailDataByPagerSuc(int addnum);
		public void onGetForumDetailDataByPagerFai();
	}
	
	private Context context;
	private GetForumrReplyByPagerDelegator delegator;
	private String id;
	private int pageIndex;
	private int addnum;
	private PostDetailJsonItem data;
	
	public GetForumrReplyByPagerTask(Context context,PostDetailJsonItem data,String id,int pageIndex,GetForumrReplyByPagerDelegator delegator)
	{
		this.context=context;
		this.data=data;
		this.id=id;
		this.pageIndex=pageIndex;
		this.delegator=delegator;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		
		String cookiestr= DataManager.getInstance().getCookieStr(context);
		// For example, id "7" and pageIndex 3 give GET_FORUM_DETAIL_ADD_URL + "/7?pageIndex=3".
		String url=Constants.GET_FORUM_DETAIL_ADD_URL+"/"+id+"?pageIndex="+pageIndex;
		String result=HttpController.getStringContent(context,url,cookiestr);
		Log.i("tag","result="+result);
	
		addnum=0;
		if(result==null||result.contains("\"status\":false"))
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
				// Replies appended from earlier elements stay in data even though the task reports
				// failure.
				return false;
			}
			if(jsonobj!=null)
			{
				// The list is created inside the loop, so an empty page leaves a null reply list
				// as it was.
				if(data.getReplyList()==null)
				{
					data.setReplyList(new ArrayList<PostDetailReplyJsonItem>());
				}
				PostDetailReplyJsonItem info=gson.fromJson(jsonobj.toString(), PostDetailReplyJsonItem.class);
				data.getReplyList().add(info);
				addnum++;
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
				delegator.onGetForumDetailDataByPagerSuc(addnum);
		}
		else
		{
			if(delegator!=null)
				delegator.onGetForumDetailDataByPagerFai();
		}
		delegator=null;
		data=null;
	}
}
