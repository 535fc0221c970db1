/*
 * Sends a new topic's title and body to the post endpoint with the stored session cookie, then
 * tells the optional delegator whether the post went through. A null response counts as a network
 * failure and gets a fixed message. A body containing "status":false is a server rejection, and
 * HttpController.getMessage extracts its message. Any other body counts as success.
 */
package com.gu.doctorclient.forum.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class ForumPostTask extends AsyncTask<Void,Void,Boolean>{

	public interface ForumPostTaskDelegator
	{
		public void onForumPostSuc();
		public void onForumPostFail(String errorMessage);
	}
	private Context context;
	private ForumPostTaskDelegator delegator;
	private String title;
	private String contents;
	private String resultstr;
	
	public ForumPostTask(Context context,String title,String contents,ForumPostTaskDelegator delegator)
	{
		this.context=context;
		this.title=title;
		this.contents=contents;
		this.delegator=delegator;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		String cookiestr= DataManager.getInstance().getCookieStr(context);	
		resultstr=HttpController.postForum(Constants.POST_FORUM_URL,title,contents,cookiestr);
		Log.i("tag","result="+resultstr);
		// The raw response is kept in resultstr so onPostExecute can inspect it on the UI thread;
		// only a null response counts as failure at this stage.
		return resultstr!=null;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	
		if(result==true)
		{
			if(resultstr.indexOf("\"status\":false")!=-1)
			{
				if(delegator!=null)
					delegator.onForumPostFail(HttpController.getMessage(resultstr));
			}
			else
			{
				if(delegator!=null)
					delegator.onForumPostSuc();
			}
		}
		else
		{
			if(delegator!=null)
				delegator.onForumPostFail("网络出错");
		}
	}
}
