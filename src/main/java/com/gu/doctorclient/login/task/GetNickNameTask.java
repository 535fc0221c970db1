/*
 * Fetches the user's nickname in the background with the stored cookie, saves it through
 * DataManager, and reports the outcome to an optional delegate on the UI thread. doInBackground
 * keeps the parsed bean in a field that onPostExecute reads, so the success callback relies on
 * that field having been set.
 */
package com.gu.doctorclient.login.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.JSONController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.MessageJsonBean;

public class GetNickNameTask extends AsyncTask<Void, Void, Boolean> {
	private GetNickNameTaskDelegator delegator;
	private Context context;
	private MessageJsonBean bean;

	public interface GetNickNameTaskDelegator {
		public void onGetNickNameSuc(String nickname);

		public void onGetNickNameFai();
	}

	public GetNickNameTask(Context context, GetNickNameTaskDelegator delegator) {
		this.delegator = delegator;
		this.context = context;
	}

	public GetNickNameTask(Context context) {
		this.delegator = null;
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean flag = true;
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		String str = HttpController.getStringContent(context,
				"http://app.clinic.example/my/nickname", cookiestr);
		System.out.println("get nickname result=" + str);
		// A null response means failure and skips parsing; otherwise the body must parse into a
		// message bean.
		if (str == null) {
			flag = false;
		} else {
			bean = JSONController.parseMessgeJson(str);
			if (bean != null) {
				flag = true;
				DataManager.getInstance(). saveNickName(context,
						bean.getMessage());
			} else {
				flag = false;
			}

		}
		return flag;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			if (delegator != null) {
				// A true result implies bean was set to a non-null value in doInBackground.
				delegator.onGetNickNameSuc(bean.getMessage());
			}
		} else {
			if (delegator != null) {
				delegator.onGetNickNameFai();
			}
		}
		// Drops the delegate so the task keeps no reference after reporting once.
		delegator = null;
	}
}
