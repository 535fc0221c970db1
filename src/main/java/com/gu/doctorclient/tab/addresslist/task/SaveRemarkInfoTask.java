/*
 * Saves a remark name, remark text and phone for a person id on a background thread, sending the
 * stored session cookie with the request. It reports back on the UI thread through the nested
 * delegator interface. Success means only that the HTTP call returned a non-null body, and that
 * raw body is handed to the delegator unparsed.
 */
package com.gu.doctorclient.tab.addresslist.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class SaveRemarkInfoTask extends AsyncTask<Void, Void, Boolean>
{
	private Context context;
	private String resultstr;
	private String remarkName;
	private String remark;
	private String phone;
	private String personId;
	private SaveRemarkInfoDelegator delegator;
	
	public SaveRemarkInfoTask(Context context,String remarkName,String remark,String phone,String personId,SaveRemarkInfoDelegator delegator)
	{
		this.context=context;
		this.remarkName=remarkName;
		this.remark=remark;
		this.phone=phone;
		this.personId=personId;
		this.delegator=delegator;
	}
	
	@Override
	protected Boolean doInBackground(Void... params)
	{
		boolean success=false;
		String cookiestr=DataManager.getInstance().getCookieStr(context);
		// resultstr is kept in a field so that onPostExecute, which only receives the Boolean, can
		// pass the body on to the delegator.
		resultstr=HttpController.saveRemarkInfo("http://app.clinic.example/app/ask/my/remark/save", remarkName, remark, phone, personId, cookiestr);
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
			delegator.onSaveRemarkInfoSuccess(resultstr);
		}
		else
		{
			delegator.onSaveRemarkInfoFail();
			delegator=null;
			context=null;
		}
	}

	public interface SaveRemarkInfoDelegator
	{
		public void onSaveRemarkInfoSuccess(String result);
		public void onSaveRemarkInfoFail();
	}
	
}
