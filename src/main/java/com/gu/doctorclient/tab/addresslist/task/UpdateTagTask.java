/*
 * Sends a label string for one person to the label update path on a background thread with the
 * saved session cookie. On the UI thread it then hands the raw response to the delegator's success
 * callback or calls its failure callback. The resultstr field carries the body from doInBackground
 * to onPostExecute, and a null body is the only failure signal.
 */
package com.gu.doctorclient.tab.addresslist.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class UpdateTagTask extends AsyncTask<Void, Void, Boolean>
{
	private Context context;
	private String resultstr;
	private String labels;
	private String personid;
	private UpdateTagTaskDelegator delegator;
	
	public UpdateTagTask(Context context,String personid,String labels,UpdateTagTaskDelegator delegator)
	{
		this.context=context;
		this.personid=personid;
		this.labels=labels;
		this.delegator=delegator;
	}
	
	@Override
	protected Boolean doInBackground(Void... params)
	{
		System.out.println("personid="+personid);
		boolean success=false;
		String cookiestr=DataManager.getInstance().getCookieStr(context);
		// This is the same request shape as UpdateTagNewTask, differing only in the update path
		// segment.
		String url="http://app.clinic.example/app/ask/my/label/update/person/SPECIAL/"+personid;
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
			delegator.onUpdateTagSuccess(resultstr);
		}
		else
		{
			delegator.onUpdateTagFail();
			delegator=null;
			context=null;
		}
	}

	public interface UpdateTagTaskDelegator
	{
		public void onUpdateTagSuccess(String result);
		public void onUpdateTagFail();
	}
	
}
