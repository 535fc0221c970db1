/*
 * Sends a label string for one person to the update_new label path, with the person id appended to
 * the path and the stored cookie attached. It reports the raw response or a failure to its
 * delegator on the UI thread. A non-null response counts as success; on failure the task also
 * drops its delegator and context after calling back.
 */
package com.gu.doctorclient.tab.addresslist.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class UpdateTagNewTask extends AsyncTask<Void, Void, Boolean>
{
	private Context context;
	private String resultstr;
	private String labels;
	private String personid;
	private UpdateTagNewTaskDelegator delegator;
	
	public UpdateTagNewTask(Context context,String personid,String labels,UpdateTagNewTaskDelegator delegator)
	{
		this.context=context;
		this.personid=personid;
		this.labels=labels;
		this.delegator=delegator;
	}
	
	@Override
	protected Boolean doInBackground(Void... params)
	{
		boolean success=false;
		String cookiestr=DataManager.getInstance().getCookieStr(context);
		// The request is shaped the same as in UpdateTagTask and differs only in this path
		// segment; both go through HttpController.updateTag.
		String url="http://app.clinic.example/app/ask/my/label/update_new/person/SPECIAL/"+personid;
		resultstr=HttpController.updateTag(context,url,labels, cookiestr);
		if(resultstr!=null)
		{
			success=true;
		}
		return success;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);
		if(result)
		{
			delegator.onUpdateTagNewSuccess(resultstr);
		}
		else
		{
			delegator.onUpdateTagNewFail();
			delegator=null;
			context=null;
		}
	}

	public interface UpdateTagNewTaskDelegator
	{
		public void onUpdateTagNewSuccess(String result);
		public void onUpdateTagNewFail();
	}
	
}
