/*
 * Sends a logout GET request carrying the saved session cookie in the background, then reports
 * success or failure to the delegate on the UI thread. The delegate must be non-null, because
 * onPostExecute calls it without a check.
 */
package com.gu.doctorclient.login.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

import org.apache.http.client.methods.HttpGet;

public class LogoutTask extends AsyncTask<String[], Void, Boolean> {

	public interface LogoutTaskDelegator {

		public void onLogoutSuc();

		public void onLogoutFai();
	}

	private LogoutTaskDelegator delegator;
	private Context context;

	public LogoutTask(Context context, LogoutTaskDelegator delegator) {
		this.context = context;
		this.delegator = delegator;
	}

	@Override
	protected Boolean doInBackground(String[]... params) {
		HttpGet httpGet = HttpController.makeGetRequest("http://app.clinic.example/logout");
		HttpController.addGetCookies(httpGet,
				DataManager.getInstance().getCookieStr(context));
		String resultstr = HttpController.getMethodGetRequestResult(httpGet);
		// Any response that contains the substring "true" anywhere counts as success, e.g.
		// {"status":true}; a null response or any other body is a failure.
		if (resultstr == null || resultstr.indexOf("true") == -1) {
			return false;
		} else {

			return true;
		}

	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			delegator.onLogoutSuc();
		} else {
			delegator.onLogoutFai();
		}
	}

}
