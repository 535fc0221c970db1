/*
 * Sets a patient's unlimited-service-time flag on the server and reports the outcome to a
 * delegator. The outcome comes from the body alone. A null body is a network error. A body
 * containing "status":false fails with the server's message taken by HttpController.getMessage.
 * Any other body counts as success and carries no data.
 */
package com.gu.doctorclient.patient.information.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class UpdateFreeChatflagTask extends AsyncTask<Void, Void, Boolean> {
	private UpdateFreeChatDelegator delegator;
	private Context context;
	private String url,resultstr;

	public interface UpdateFreeChatDelegator {
		public void onUpdateFreeChatflagSuc();

		public void onUpdateFreeChatflagFai(String errorMsg);
	}

	public UpdateFreeChatflagTask(Context context,String patientId,boolean flag,UpdateFreeChatDelegator delegator) {
		this.context = context;
		this.delegator = delegator;
		// Both values go into the path, so for patient p1 and flag true the URL ends in /p1/true.
		url="http://app.health-portal.example/my/update/unlimitedServiceTime/"+patientId+"/"+flag;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		DataManager dm = DataManager.getInstance();
		String cookiestr = dm.getCookieStr(context);
		resultstr = HttpController.getStringContent(context,url, cookiestr);
		System.out.println("resultstr="+resultstr);
		return resultstr!=null;

	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			if(resultstr.contains("\"status\":false")){
				this.delegator.onUpdateFreeChatflagFai(HttpController.getMessage(resultstr));
			}else{
				this.delegator.onUpdateFreeChatflagSuc();
			}

		} else {
			this.delegator.onUpdateFreeChatflagFai("网络错误");
		}
	}
}
