/*
 * Reads the account balance with the session cookie in the background, parses the response into a
 * MessageJsonBean, and on the main thread passes that bean to onGetBalanceSuc or calls
 * onGetBalanceFai. A null response and a null parse result both count as failure.
 */
package com.gu.doctorclient.tab.me.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.JSONController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.MessageJsonBean;

public class GetBalanceTask extends AsyncTask<Void, Void, Boolean> {

	public interface GetBalanceTaskDelegator {
		void onGetBalanceSuc(MessageJsonBean result);

		void onGetBalanceFai();
	}

	private GetBalanceTaskDelegator delegator;
	private Context context;

	public GetBalanceTask(Context _context, GetBalanceTaskDelegator _delegator) {
		delegator = _delegator;
		context = _context;
	}

	private String resultstr;
	private MessageJsonBean bean;

	@Override
	protected Boolean doInBackground(Void... params) {
		String _cookiestr = DataManager.getInstance().getCookieStr(context);
		resultstr = HttpController.getStringContent(context, "http://app.clinic.example/my/finance/balance", _cookiestr);
		System.out.println("result=" + resultstr);
		if (resultstr == null)
			return false;
		else {
			// The bean is written here on the worker thread and read in onPostExecute, which
			// AsyncTask runs only after doInBackground returns, so it is set by then.
			bean = JSONController.parseMessgeJson(resultstr);
			return bean == null ? false : true;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			delegator.onGetBalanceSuc(bean);
		} else {
			delegator.onGetBalanceFai();
		}
		// The delegator is released once its one callback has run.
		delegator = null;
	}
}
