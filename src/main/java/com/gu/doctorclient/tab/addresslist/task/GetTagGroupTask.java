/*
 * Loads all tag groups from the label list endpoint with the fixed SPECIAL segment and the cookie
 * string from DataManager. doInBackground returns true whenever the response text is non-null.
 * onPostExecute on the UI thread forwards that raw text to onGetTagGroupSuccess or calls
 * onGetTagGroupFail. No parsing or status check happens here, and the references are kept in both
 * branches.
 */
package com.gu.doctorclient.tab.addresslist.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class GetTagGroupTask extends AsyncTask<Void, Void, Boolean> {
	private Context context;
	private GetTagGroupTaskDelegator delegator;
	private String resultstr;

	public GetTagGroupTask(Context context, GetTagGroupTaskDelegator delegator) {
		this.context = context;
		this.delegator = delegator;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);

		resultstr = HttpController.GetTagGroup(
				context,
				"http://app.clinicapp.example/app/ask/my/label/list/SPECIAL"
				,
				cookiestr);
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
			delegator.onGetTagGroupSuccess(resultstr);

		} else {
			delegator.onGetTagGroupFail();

		}

	}

	public interface GetTagGroupTaskDelegator {
		public void onGetTagGroupSuccess(String result);

		public void onGetTagGroupFail();
	}

}
