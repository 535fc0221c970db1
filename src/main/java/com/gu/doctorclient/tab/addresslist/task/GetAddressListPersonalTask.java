/*
 * Loads one person's address-list entry by appending personId to the friend endpoint and sending
 * the cookie string from DataManager. The background step logs the response and keeps it in
 * resultstr. onPostExecute then applies a second check on the UI thread before choosing a
 * callback.
 */
package com.gu.doctorclient.tab.addresslist.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class GetAddressListPersonalTask extends AsyncTask<Void, Void, Boolean> {
	private Context context;
	private GetAddressListPersonalTaskDelegator delegator;
	private String resultstr;
	private String personId;

	public GetAddressListPersonalTask(Context context, String personId, GetAddressListPersonalTaskDelegator delegator) {
		this.context = context;
		this.personId = personId;
		this.delegator = delegator;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		resultstr = HttpController.getAdressList(context, "http://app.clinicapp.example/my/firend/" + personId, cookiestr);
		Log.e("tag", "---------=" + resultstr);
		if (resultstr == null) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// Success needs a non-null response that does not contain the exact substring
		// "status":false, with no spaces. For example, a body containing "status": false with a
		// space would still count as success. Every other case goes to the fail callback.
		if (result && resultstr.indexOf("\"status\":false") == -1) {
			delegator.onGetAddressListPersonalSuccess(resultstr);

		} else {
			delegator.onGetAddressListPersonalFail();

		}

	}

	public interface GetAddressListPersonalTaskDelegator {
		public void onGetAddressListPersonalSuccess(String result);

		public void onGetAddressListPersonalFail();
	}

}
