/*
 * Fetches the follow-up card content with the session cookie in the background and returns the raw
 * response text. onPostExecute then decides on the main thread whether the result is a success, a
 * server error or a network problem. On success the delegator receives the whole response string,
 * unparsed.
 */
package com.gu.doctorclient.tab.me.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class GetFollowupCodeTask extends AsyncTask<Void, Void, String> {

	public interface GetFollowupCodeTaskDelegator {
		void onGetFollowupCodeSuc(String result);

		void onGetFollowupCodeFai(String error);
	}

	private GetFollowupCodeTaskDelegator delegator;
	private Context context;

	public GetFollowupCodeTask(Context _context, GetFollowupCodeTaskDelegator _delegator) {
		delegator = _delegator;
		context = _context;
	}

	@Override
	protected String doInBackground(Void... params) {
		String _cookiestr = DataManager.getInstance().getCookieStr(context);
		String _result = HttpController.getStringContent(context, "http://app.clinic.example/my/followcard", _cookiestr);
		Log.e("tag", "result---=" + _result);
		return _result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Null, the empty string and the literal text null all count as no response and produce
		// the network message.
		if (result != null && !result.equals("") && !result.equals("null")) {

			// Only the exact substring "status":false marks a server error; any other non-empty
			// body goes to onGetFollowupCodeSuc.
			if (result.indexOf("\"status\":false") != -1) {
				delegator.onGetFollowupCodeFai("服务器错误");
			} else {
				delegator.onGetFollowupCodeSuc(result);
			}
		} else {
			delegator.onGetFollowupCodeFai("网络问题，请检查网络");
		}
		delegator = null;
	}
}
