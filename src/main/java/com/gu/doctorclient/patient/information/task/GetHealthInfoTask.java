/*
 * Fetches a patient's health file from the acography list endpoint in the background and hands the
 * parsed HealthFileJsonBean to a delegator. doInBackground only records the body, or null.
 * onPostExecute makes every decision on the UI thread: a null body is a network error and a body
 * containing "status":false is a server error. Any other body is parsed with Gson and passed on as
 * success.
 */
package com.gu.doctorclient.patient.information.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.HealthFileJsonBean;

public class GetHealthInfoTask extends AsyncTask<Void, Void, Boolean> {

	private Context context = null;
	private GetHealthInfoDelegator delegator;
	private String resultstr;
	private String patientid;

	public GetHealthInfoTask(Context context, String patientid,
			GetHealthInfoDelegator delegator) {
		this.context = context;
		this.delegator = delegator;
		this.patientid = patientid;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		DataManager dm = DataManager.getInstance();
		String cookiestr = dm.getCookieStr(context);
		this.resultstr = HttpController.getStringContent(context,
				"http://app.health-portal.example/acography/list/"
						+ this.patientid, cookiestr);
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
		if (result) {
			// A plain substring test, so only this exact spacing matches: "status":false is
			// caught, "status": false is not.
			if (this.resultstr.indexOf("\"status\":false") != -1) {
				this.delegator.onGetHealthInfoFai("服务端错误");
			} else {
				Gson gson = new Gson();
				HealthFileJsonBean file = gson.fromJson(resultstr,
						HealthFileJsonBean.class);
				this.delegator.onGetHealthInfoSuc(file);
			}
		} else {
			this.delegator.onGetHealthInfoFai("网络错误");
		}
		this.delegator = null;
		this.context = null;
	}

	public interface GetHealthInfoDelegator {
		public void onGetHealthInfoSuc(HealthFileJsonBean file);

		public void onGetHealthInfoFai(String errorMsg);
	}
}
