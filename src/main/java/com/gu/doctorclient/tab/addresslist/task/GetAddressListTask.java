/*
 * Loads the user's address list from the friends endpoint with the cookie string from DataManager
 * and returns the raw response text through the delegator. doInBackground reports success whenever
 * any response came back. onPostExecute on the UI thread then calls onGetAddressListSuccess with
 * that text, or onGetAddressListFail. No "status":false check is applied here, unlike the personal
 * variant.
 */
package com.gu.doctorclient.tab.addresslist.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class GetAddressListTask extends AsyncTask<Void, Void, Boolean> {
	private Context context;
	private GetAddressListTaskDelegator delegator;
	private String resultstr;

	public GetAddressListTask(Context context, GetAddressListTaskDelegator delegator) {
		this.context = context;
		this.delegator = delegator;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);

		resultstr = HttpController.getAdressList(context, "http://app.clinicapp.example/my/firends/special", cookiestr);
		if (resultstr == null) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			delegator.onGetAddressListSuccess(resultstr);

		} else {
			delegator.onGetAddressListFail();

		}

	}

	public interface GetAddressListTaskDelegator {
		public void onGetAddressListSuccess(String result);

		public void onGetAddressListFail();
	}

}
