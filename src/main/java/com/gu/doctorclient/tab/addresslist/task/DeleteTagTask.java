/*
 * Removes one tag on the server by appending tagId to the remove endpoint and sending the cookie
 * string from DataManager. The background step keeps the response text and returns true when it is
 * non-null. onPostExecute on the UI thread then forwards that text to onDeleteTagSuccess, or calls
 * onDeleteTagNameFail and releases the delegator and context.
 */
package com.gu.doctorclient.tab.addresslist.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class DeleteTagTask extends AsyncTask<Void, Void, Boolean> {
	private Context context;
	private DeleteTagTaskDelegator delegator;
	private String resultstr;
	private String tagId;

	public DeleteTagTask(Context context, String tagId,DeleteTagTaskDelegator delegator) {
		this.context = context;
		this.tagId = tagId;
		this.delegator = delegator;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);

		resultstr = HttpController.deleteTag(context,
				"http://app.clinicapp.example/app/ask/my/label/remove/" + tagId, cookiestr);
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
			delegator.onDeleteTagSuccess(resultstr);

		} else {
			delegator.onDeleteTagNameFail();
			delegator = null;
			context = null;

		}

	}

	public interface DeleteTagTaskDelegator {
		public void onDeleteTagSuccess(String result);

		public void onDeleteTagNameFail();
	}
}
