/*
 * Sends the chosen auto-accept setting to the server by appending the checked string to the
 * request path, then reports the outcome on the main thread. doInBackground only fetches and
 * returns the raw text, and all sorting of the result happens in onPostExecute.
 */
package com.gu.doctorclient.tab.me.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class UpdateFollowupCodeTask extends AsyncTask<Void, Void, String> {

	public interface UpdateFollowupCodeTaskDelegator {
		void onUpdateFollowupCodeSuc();

		void onUpdateFollowupCodeFai(String error);
	}

	private UpdateFollowupCodeTaskDelegator delegator;
	private Context context;
	private String checked;

	public UpdateFollowupCodeTask(Context _context, String _checked, UpdateFollowupCodeTaskDelegator _delegator) {
		delegator = _delegator;
		context = _context;
		checked = _checked;
	}

	@Override
	protected String doInBackground(Void... params) {
		String _cookiestr = DataManager.getInstance().getCookieStr(context);
		// The string goes into the path exactly as given, so a checked value of true requests the
		// URL ending in /my/autoAccept/true.
		String _result = HttpController.getStringContent(context, "http://app.clinic.example/my/autoAccept/" + checked,
				_cookiestr);
		Log.e("tag", "result---=" + _result);
		return _result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Null, the empty string and the literal text null all count as a network problem.
		if (result != null && !result.equals("") && !result.equals("null")) {

			if (result.indexOf("\"status\":false") != -1) {
				delegator.onUpdateFollowupCodeFai("服务器错误");
			} else {
				// A body without "status":false must still pass HttpController.checkStatus to
				// count as success; otherwise the unknown-error message is sent.
				if (HttpController.checkStatus(result)) {
					delegator.onUpdateFollowupCodeSuc();
				} else {
					delegator.onUpdateFollowupCodeFai("未知错误");
				}
			}
		} else {
			delegator.onUpdateFollowupCodeFai("网络问题，请检查网络");
		}
		delegator = null;
	}
}
