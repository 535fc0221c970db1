/*
 * Sends the account and its SMS code to Constants.RESETPW_VERIFYCODE_CHECKURL off the main thread,
 * then reports to the delegator on the main thread. It reports success when the reply passes
 * HttpController.checkStatus, and otherwise reports failure with either a network error (no reply)
 * or the server's message.
 */
package com.gu.doctorclient.resetpassword.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.doctorclient.resetpassword.Constants;

/**
 * Checks the SMS code sent to the account before its password may be reset.
 */
public class ResetPwCheckTask extends AsyncTask<Void, Void, String> {

	private Context context;
	private String account;
	private String verifyCode;
	private ResetPwCheckDelegator delegator;

	public ResetPwCheckTask(Context context, String account, String verifyCode,
			ResetPwCheckDelegator delegator) {
		this.context = context;
		this.account = account;
		this.verifyCode = verifyCode;
		this.delegator = delegator;
	}

	@Override
	protected String doInBackground(Void... params) {
		return HttpController.resetPwcheck(context,
				Constants.RESETPW_VERIFYCODE_CHECKURL, account, verifyCode);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A null reply means the request got no response; it is checked first so the status
		// parsing never sees null.
		if (result == null) {
			delegator.onGetResetPwCheckFai("网络错误");
		} else if (HttpController.checkStatus(result)) {
			delegator.onGetResetPwCheckSuc();
		} else {
			delegator.onGetResetPwCheckFai(HttpController.getMessage(result));
		}
	}

	public interface ResetPwCheckDelegator {
		public void onGetResetPwCheckSuc();

		public void onGetResetPwCheckFai(String errorstr);
	}
}
