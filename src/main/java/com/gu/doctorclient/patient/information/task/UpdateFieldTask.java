/*
 * Sends an edited title, content and time for an existing field id to the server in the background
 * and returns the updated field through a delegator. onPostExecute picks one of three outcomes
 * from the stored body. No body is a network error, and a body containing "status":false is a
 * server error. Any other body is parsed into a FieldJsonBean, and a parse failure is also
 * reported as a server error.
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

public class UpdateFieldTask extends AsyncTask<Void, Void, Boolean> {
	private String title, content, time, id;
	private Context context = null;
	private UpdateFieldTaskDelegator delegator;
	private String resultstr;

	public interface UpdateFieldTaskDelegator {
		public void onUpdateFieldSuc(FieldJsonBean field);

		public void onUpdateFieldFai(String errorMsg);
	}

	public UpdateFieldTask(Context context, String id, String title,
			String content, String time, UpdateFieldTaskDelegator delegator) {
		this.context = context;
		this.delegator = delegator;
		this.title = title;
		this.content = content;
		this.time = time;
		this.id = id;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		DataManager dm = DataManager.getInstance();
		String cookiestr = dm.getCookieStr(context);
		// Only a null result marks failure here; error bodies arrive as non-null strings and are
		// sorted out on the UI thread.
		this.resultstr = HttpController.updateField(
				"http://app.health-portal.example/acography/add", id, title,
				content, time, cookiestr);
		Log.i("tag", "UpdateFieldTask result=" + resultstr);
		return this.resultstr != null ? true : false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result && this.resultstr.indexOf("\"status\":false") == -1) {
			Gson gson = new Gson();
			FieldJsonBean field;
			try {
				field = gson.fromJson(resultstr, FieldJsonBean.class);
			} catch (JsonParseException e) {
				this.delegator.onUpdateFieldFai("服务端错误");
				return;
			}
			this.delegator.onUpdateFieldSuc(field);
		} else if (result && this.resultstr.indexOf("\"status\":false") != -1) {
			this.delegator.onUpdateFieldFai("服务端错误");
		} else {
			this.delegator.onUpdateFieldFai("网络出错");
		}
	}

}
