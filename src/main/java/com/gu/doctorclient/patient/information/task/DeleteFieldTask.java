/*
 * Asks the server to remove one acography field by id in the background and tells a delegator the
 * outcome. The constructor builds the URL once by appending the id, and doInBackground fetches it
 * with the session cookie. onPostExecute splits three ways: a null body is a network problem;
 * otherwise HttpController.checkStatus chooses between success and failure, and a failure carries
 * the server's own message from getMessage.
 */
package com.gu.doctorclient.patient.information.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class DeleteFieldTask extends AsyncTask<Void, Void, Boolean> {

	private Context context = null;
	private DeleteFieldDelegator delegator;
	private String resultstr;
	private String url;

	public interface DeleteFieldDelegator {
		public void DeleteFieldSuc();

		public void DeleteFieldFai(String errorMsg);
	}

	public DeleteFieldTask(Context context, String acographyId,
			DeleteFieldDelegator delegator) {
		this.context = context;
		this.delegator = delegator;
		url = "http://app.health-portal.example/acography/remove/"
				+ acographyId;

	}

	@Override
	protected Boolean doInBackground(Void... params) {
		DataManager dm = DataManager.getInstance();
		String cookiestr = dm.getCookieStr(context);
		this.resultstr = HttpController.getStringContent(context,url,
				cookiestr);
		System.out.println("get result=" + resultstr);
		if (this.resultstr == null) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result && HttpController.checkStatus(resultstr)) {
			this.delegator.DeleteFieldSuc();
		} else if (result && !HttpController.checkStatus(resultstr)) {
			this.delegator.DeleteFieldFai(HttpController.getMessage(resultstr));
		} else {
			this.delegator.DeleteFieldFai("网络问题");
		}
		// Dropping the references after the single callback stops the finished task from holding
		// the caller's context.
		this.delegator = null;
		this.context = null;
	}
}
