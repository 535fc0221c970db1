/*
 * Posts a new acography field for one patient to the server in the background and returns the
 * created field through a delegator. doInBackground reads the session cookie from DataManager,
 * sends the values with HttpController.addField and keeps the raw body in resultstr. onPostExecute
 * runs on the UI thread, parses that body with Gson and calls exactly one delegator method. A null
 * body is reported as a network error, and a body Gson cannot parse is reported as a server error.
 */
package com.gu.doctorclient.patient.information.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.FieldJsonBean;

public class AddFieldTask extends AsyncTask<Void, Void, Boolean> {
	/**
	 * Each run of the task calls exactly one of these two methods, on the UI thread.
	 */
	public interface AddFieldTaskDelegator {
		public void onAddFieldSuc(FieldJsonBean fieldjson);

		public void onAddFieldFai(String errorMsg);
	}

	private String title, content, time, patient;
	private Context context = null;
	private AddFieldTaskDelegator delegator;
	private String resultstr;

	private String acographyType;
	private String recordType;

	public AddFieldTask(Context context, String patient, String title,
			String content, String time, String acographyType, String recordType,
			AddFieldTaskDelegator delegator) {
		this.context = context;
		this.delegator = delegator;
		this.title = title;
		this.content = content;
		this.time = time;
		this.patient = patient;
		this.acographyType = acographyType;
		this.recordType = recordType;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		DataManager dm = DataManager.getInstance();
		String cookiestr = dm.getCookieStr(context);

		// Only a null return marks failure here; a non-null error body still counts as success and
		// is left for Gson to judge.
		this.resultstr = HttpController.addField(
				"http://app.health-portal.example/acography/add", patient,
				title, content, time, acographyType, recordType, cookiestr);
		Log.e("tag", "result=" + resultstr);
		return this.resultstr != null ? true : false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			Gson gson = new Gson();
			FieldJsonBean fieldjson;
			try {
				fieldjson = gson.fromJson(resultstr, FieldJsonBean.class);
			} catch (JsonParseException e) {
				this.delegator.onAddFieldFai("服务端错误");
				return;
			}
			this.delegator.onAddFieldSuc(fieldjson);
		} else {
			this.delegator.onAddFieldFai("网络错误");
		}
	}

}
