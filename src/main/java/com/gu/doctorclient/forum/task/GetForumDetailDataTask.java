/*
 * Fetches one topic's detail by id with the session cookie and parses the JSON body with Gson into
 * a PostDetailJsonItem. A null response or a body containing "status":false makes the task return
 * null. Only the latter case stores the server message in errorStr, so after a network failure
 * onGetForumDetailDataFai receives null. The delegator is cleared after its single callback, so
 * the task no longer refers to it.
 */
package com.gu.doctorclient.forum.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.PostDetailJsonItem;

public class GetForumDetailDataTask extends AsyncTask<Void,Void,PostDetailJsonItem>{
	
	public interface GetForumDetailDataDelegator
	{
		public void onGetForumDetailDataSuc(PostDetailJsonItem data);
		public void onGetForumDetailDataFai(String errorMessage);
	}
	
	private Context context;
	private GetForumDetailDataDelegator delegator;
	private String id;
	private String errorStr;
	
	public GetForumDetailDataTask(Context context,String id,GetForumDetailDataDelegator delegator)
	{
		this.context=context;
		this.id=id;
		this.delegator=delegator;
	}

	@Override
	protected PostDetailJsonItem doInBackground(Void... params) {
		String cookiestr= DataManager.getInstance().getCookieStr(context);
		String url=Constants.GET_FORUM_DETAIL_DATA_INIT_URL+"/"+id+"";
		String result=HttpController.getStringContent(context,url,cookiestr);
		Log.i("tag","result="+result);
		if(result==null||result.contains("\"status\":false"))
		{
			if(result!=null)
				errorStr=HttpController.getMessage(result);
			return null;
		}
		Gson gson=new Gson();
		PostDetailJsonItem ret= gson.fromJson(result, PostDetailJsonItem.class);
		return ret;
	}

	@Override
	protected void onPostExecute(PostDetailJsonItem result) {
		// The base AsyncTask onPostExecute does nothing, so passing null instead of result has no
		// effect.
		super.onPostExecute(null);
		if(result!=null)
		{
			if(delegator!=null)
			{
				if(result.getContents()!=null)
				{
					result.getContents().replaceAll("\\\"","\"");
				}
				delegator.onGetForumDetailDataSuc(result);
			}
		}
		else
		{
			if(delegator!=null)
				delegator.onGetForumDetailDataFai(errorStr);
		}
		delegator=null;
	}
}
