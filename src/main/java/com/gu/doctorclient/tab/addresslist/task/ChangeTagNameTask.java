/*
 * Renames one tag on the server in the background. The tag id is appended to the update endpoint
 * path, and the new label name is sent with the cookie string from DataManager. The raw response
 * is kept in resultstr. onPostExecute on the UI thread passes it to the delegator when the request
 * returned text, or calls the fail callback when it returned null.
 */
package com.gu.doctorclient.tab.addresslist.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class ChangeTagNameTask extends AsyncTask<Void, Void, Boolean> {
	private Context context;
	private ChangeTagNameTaskDelegator delegator;
	private String resultstr;
	private String labelName;
	private String tagId;

	public ChangeTagNameTask(Context context, String tagId, String labelName,
			ChangeTagNameTaskDelegator delegator) {
		this.context = context;
		this.tagId = tagId;
		this.labelName = labelName;
		this.delegator = delegator;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);

		resultstr = HttpController.updateTagName(context,
				"http://app.clinicapp.example/app/ask/my/label/update/" + tagId,
				labelName, cookiestr);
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
			delegator.onChangeTagNameSuccess(resultstr);

		} else {
			delegator.onChangeTagNameFail();
			// Only the failure branch clears the delegator and context after notifying; a
			// successful run leaves both fields set.
			delegator = null;
			context = null;

		}

	}

	public interface ChangeTagNameTaskDelegator {
		public void onChangeTagNameSuccess(String result);

		public void onChangeTagNameFail();
	}
}
