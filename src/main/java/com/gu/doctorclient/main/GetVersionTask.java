/*
 * Downloads the minimum and latest app version strings in the background and passes them to the
 * delegate after parsing with Gson. Parsing happens in onPostExecute, and only when a delegate is
 * present.
 */
package com.gu.doctorclient.main;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.jsonbean.VersionJsonBean;

public class GetVersionTask extends AsyncTask<Void, Void, String> {
	
	private GetVersionTaskDelegator delegator;

	public interface GetVersionTaskDelegator {
		public void onGetVersionSuc(String minVersion, String lastestVersion);

		public void onGetVersionFai();
	}

	public GetVersionTask(GetVersionTaskDelegator delegator) {
		this.delegator = delegator;
	}

	@Override
	protected String doInBackground(Void... params) {
		String str = HttpController
				.getStringContent("http://app.clinic.example/doctor/version/android");
		System.out.println("get result=" + str);
		return str;
		
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A body containing the word "message" is treated as an error reply, so it fails without
		// being parsed.
		if (result == null || result.indexOf("message") != -1) {
			if (delegator != null) {
				delegator.onGetVersionFai();
			}
		} else {
			if(delegator!=null){
				Gson gson=new Gson();
				VersionJsonBean bean=null;
				try {
					bean=gson.fromJson(result, VersionJsonBean.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				}
				// A parse exception and a null parse result both end here as failure.
				if (bean == null) {
					delegator.onGetVersionFai();
				} else {
					delegator.onGetVersionSuc(bean.getMinVersion(), bean.getLastestVersion());
				}
			}
		}
		// Cleared so the delegate is released after its single callback.
		delegator = null;
	}
}
