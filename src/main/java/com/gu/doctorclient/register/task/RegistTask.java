/*
 * Sends a sign-up request off the main thread using the account, password, verification code,
 * nickname, file path and domain given to the constructor. It then reports the result to the
 * caller's delegator on the main thread. A non-null response that passes the status check counts
 * as success. A non-null response that fails the check passes the server's message on, and a null
 * response is reported as a network error.
 */
package com.gu.doctorclient.register.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.gu.appapplication.controller.HttpController;

public class RegistTask extends AsyncTask<Void, Void, String> {

	private String nickName;
	private String account;
	private String password;
	private String verifyCode;
	private String filepath;
	private String domain;
	private Context context;

	private RegistTaskDelegator delegator;

	public RegistTask(Context context, String nickName, String account,
			String password, String verifyCode, String filepath,
			String domain, RegistTaskDelegator delegator) {
		this.nickName = nickName;
		this.account = account;
		this.password = password;
		this.verifyCode = verifyCode;
		this.filepath = filepath;
		this.domain = domain;
		this.context = context;
		this.delegator = delegator;
	}

	@Override
	protected String doInBackground(Void... params) {
		// The request runs on the background thread, and its raw response string goes unchanged to
		// onPostExecute, which handles the null case.
		String resultstr = HttpController.regist(context,
				"http://app.medportal.example/signup", account, password,
				verifyCode, nickName, filepath, domain);
		Log.e("RegistTask.class", "register result=" + resultstr);
		return resultstr;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null && HttpController.checkStatus(result)) {
			delegator.onRegistTaskSuc();
		} else if (result != null
				&& !HttpController.checkStatus(result)) {
			// The failure text is taken from the server response itself, so the delegator shows
			// whatever message the server sent.
			delegator.onRegistTaskFai(HttpController.getMessage(result));
		} else {
			delegator.onRegistTaskFai("网络错误");
		}
	}

	public interface RegistTaskDelegator {
		public void onRegistTaskSuc();

		public void onRegistTaskFai(String errorstr);
	}

}
