/*
 * Asks the server for the address list's refresh flag, sending the cookie string from DataManager.
 * The response text is kept in resultstr. onPostExecute on the UI thread hands it unparsed to
 * onGetFlagSuc when it is non-null, or calls onGetFlagFai when the request gave nothing back.
 * Neither branch clears the delegator or context.
 */
package com.gu.doctorclient.tab.addresslist.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class GetAddressChangeFlagTask extends AsyncTask<Void, Void, Boolean> {
	private Context context;
	private GetAddressChangeFlagDeleagtor delegator;
	private String resultstr;

	public GetAddressChangeFlagTask(Context context, GetAddressChangeFlagDeleagtor delegator) {
		this.context = context;
		this.delegator = delegator;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		resultstr = HttpController.getAdressChangeFlag(context, "http://app.clinicapp.example/my/refreshFlag", cookiestr);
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
			delegator.onGetFlagSuc(resultstr);

		} else {
			delegator.onGetFlagFai();

		}

	}

	public interface GetAddressChangeFlagDeleagtor {
		public void onGetFlagSuc(String result);

		public void onGetFlagFai();
	}
}
