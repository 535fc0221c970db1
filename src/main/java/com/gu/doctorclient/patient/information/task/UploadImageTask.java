/*
 * Uploads a local image file to the acography image endpoint in the background and passes the
 * server's raw body to the delegator as its url argument, without parsing or checking it. Only a
 * null result from HttpController.uploadImage counts as failure, and the failure callback carries
 * no message.
 */
package com.gu.doctorclient.patient.information.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class UploadImageTask extends AsyncTask<Void, Void, Boolean> {
	public interface UploadImageTaskDelegator {
		public void onUploadImageSuc(String url);
		public void onUploadImageFai();
	}

	private UploadImageTaskDelegator delegator;
	private String resultstr, filepath;
	private Context context = null;

	public UploadImageTask(Context context, String filepath,
			UploadImageTaskDelegator delegator) {
		this.context = context;
		this.delegator = delegator;
		this.filepath = filepath;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		DataManager dm = DataManager.getInstance();
		String cookiestr = dm.getCookieStr(context);
		resultstr = HttpController.uploadImage("http://app.health-portal.example/"
				+ "acography/uploadimg", filepath, cookiestr);
		return resultstr != null ? true : false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			// Any non-null body reaches onUploadImageSuc unchanged, even one that describes an
			// error.
			this.delegator.onUploadImageSuc(resultstr);
		} else {
			this.delegator.onUploadImageFai();
		}
	}
}
