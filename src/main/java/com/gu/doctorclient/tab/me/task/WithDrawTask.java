/*
 * Submits a withdrawal amount, passed through as the caller's string, to the balance withdraw
 * endpoint with the session cookie. It reports success or failure to the delegator on the main
 * thread.
 */
package com.gu.doctorclient.tab.me.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class WithDrawTask extends AsyncTask<Void, Void, Boolean> {

	public interface WithDrawTaskDelegator {
		void onWithDrawSuc();

		void onWithDrawFai();
	}

	private WithDrawTaskDelegator delegator;
	private Context context;
	private String withdrawValue;

	public WithDrawTask(Context _context, String _withdrawValue, WithDrawTaskDelegator _delegator) {
		delegator = _delegator;
		context = _context;
		withdrawValue = _withdrawValue;
	}

	private String resultstr;

	@Override
	protected Boolean doInBackground(Void... params) {
		String _cookiestr = DataManager.getInstance().getCookieStr(context);
		resultstr = HttpController.withDraw(context, "http://app.clinic.example/my/finance/balance/withdraw", withdrawValue, _cookiestr);
		System.out.println("result=" + resultstr);
		// A null response fails, and so does any response that contains the text false anywhere,
		// in any field or value; every other body counts as success.
		return resultstr == null ? false : ((resultstr.indexOf("false") != -1 ? false : true));
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			delegator.onWithDrawSuc();
		} else {
			delegator.onWithDrawFai();
		}
		// The delegator is released after its one callback.
		delegator = null;
	}
}
