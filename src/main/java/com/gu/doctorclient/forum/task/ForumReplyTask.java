/*
 * Posts a reply to one topic with the stored session cookie and reports the outcome to the
 * optional delegator. A null response gives onForumReplyFail a fixed network-error message. A body
 * containing "status":false passes the server's message to onForumReplyFail. Any other body calls
 * onForumReplySuc.
 */
package com.gu.doctorclient.forum.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class ForumReplyTask extends AsyncTask<Void,Void,Boolean>{

	public interface ForumReplyTaskDelegator
	{
		public void onForumReplySuc();
		public void onForumReplyFail(String errorMessage);
	}
	
	private Context context;
	private ForumReplyTaskDelegator delegator;
	private String topicId;
	private String content;
	private String resultstr;
	public ForumReplyTask(Context context,String topicId,String content,ForumReplyTaskDelegator delegator)
	{
		this.context=context;
		this.topicId=topicId;
		this.content=content;
		this.delegator=delegator;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {	
		String cookiestr= DataManager.getInstance().getCookieStr(context);	
		// The topic id becomes a path segment; for example, topicId "42" posts to REPLY_FORUM_URL
		// + "/42".
		resultstr=HttpController.replyForum(Constants.REPLY_FORUM_URL+"/"+topicId,content,cookiestr);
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
					delegator.onForumReplyFail(HttpController.getMessage(resultstr));
			}
			else
			{
				if(delegator!=null)
					delegator.onForumReplySuc();
			}
		}
		else
		{
			if(delegator!=null)
				delegator.onForumReplyFail("网络错误");
		}
	}
}
