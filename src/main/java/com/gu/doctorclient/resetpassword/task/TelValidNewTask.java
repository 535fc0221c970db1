package com.gu.doctorclient.resetpassword.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;

import org.apache.http.client.methods.HttpGet;

/**
 * Asks whether the number is registered; a password can only be reset for a registered number.
 */
public class TelValidNewTask extends AsyncTask<Void, Void, String> {

	private String tel;
	private TelValidTaskDelegator delegator;

	public TelValidNewTask(Context context, String tel,
			TelValidTaskDelegator delegator) {
		this.tel = tel;
		this.delegator = delegator;
	}

	@Override
	protected String doInBackground(Void... params) {
		HttpGet request = HttpController
				.makeGetRequest("http://app.medportal.example/check?clientid=account&account="
						+ tel);
		return HttpController.getMethodGetRequestResult(request);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			delegator.onTelValidTaskFai("网络错误");
		} else if (HttpController.checkStatus(result)) {
			// "status":true means the number is free, so there is no account to reset
			delegator.onTelValidTaskFai("该手机号尚未注册");
		} else {
			delegator.onTelValidTaskSuc();
		}
	}

	public interface TelValidTaskDelegator {
		public void onTelValidTaskSuc();

		public void onTelValidTaskFai(String errorstr);
	}
}
