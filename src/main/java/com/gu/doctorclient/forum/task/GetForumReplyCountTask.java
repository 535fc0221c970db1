/*
 * Requests the reply count for the given id with the session cookie and hands the raw response
 * string, unparsed, to onGetForumReplyCountSuc. A null response sets a fixed network-error
 * message. A body containing "status":false takes the server's message and is turned into null, so
 * onPostExecute routes it to the failure callback. The delegator reference is cleared after the
 * callback.
 */
package com.gu.doctorclient.forum.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class GetForumReplyCountTask extends AsyncTask<Void,Void,String>{
	
	public interface GetForumReplyCountDelegator
	{
		public  void onGetForumReplyCountSuc(String replyCount);
		public  void onGetForumReplyCountFai(String errorMessage);
	}
	
	private Context context;
	private GetForumReplyCountDelegator delegator;
	private String id;
	private String errorStr;
	
	public GetForumReplyCountTask(Context context,String id,GetForumReplyCountDelegator delegator)
	{
		this.context=context;
		this.id=id;
		this.delegator=delegator;
	}

	@Override
	protected String doInBackground(Void... params) {
		String cookiestr= DataManager.getInstance().getCookieStr(context);
		String url=Constants.GET_FORUM_PERSON_REPLY_COUNT_URL+"/"+id+"";
		String result=HttpController.getStringContent(context,url,cookiestr);
		Log.i("tag","result="+result);
		if(result==null)
		{
			errorStr="网络错误";
		}
		else if(result.contains("\"status\":false"))
		{
			errorStr=HttpController.getMessage(result);
			// Setting result to null is what marks this case as a failure; errorStr carries the
			// reason.
			result=null;
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(null);
		if(result!=null)
		{
			if(delegator!=null)
				delegator.onGetForumReplyCountSuc(result);
		}
		else
		{
			if(delegator!=null)
				delegator.onGetForumReplyCountFai(errorStr);
		}
		delegator=null;
	}
	
	
}
