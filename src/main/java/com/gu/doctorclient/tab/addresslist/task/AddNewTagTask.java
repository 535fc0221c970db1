/*
 * Sends a new tag name and a set of person ids to the label-save endpoint on a background thread,
 * along with the cookie string from DataManager. doInBackground keeps the raw response in
 * resultstr. onPostExecute then runs on the UI thread and hands that text to the delegator's
 * success callback, or calls its fail callback.
 */
package com.gu.doctorclient.tab.addresslist.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class AddNewTagTask extends AsyncTask<Void, Void, Boolean> {
	private Context context;
	private AddNewTagTaskDelegator delegator;
	private String resultstr;
	private String tagname;
	private String personsid;
	public AddNewTagTask(Context context, String tagname, String personsid,
			AddNewTagTaskDelegator delegator) {
		super();
		this.context = context;
		this.tagname = tagname;
		this.delegator = delegator;
		this.personsid = personsid;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		System.out.println("personsid="+personsid);
		resultstr = HttpController.addNewTag(
				context,
				"http://app.clinicapp.example/app/ask/my/label/save/SPECIAL"
				,
				tagname,personsid,
				cookiestr);
		// Any non-null response counts as success, whatever the body says, because no parsing
		// happens in this task.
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
			delegator.onAddNewTagSuccess(resultstr);

		} else {
			delegator.onAddNewTagFail();

		}

	}

	public interface AddNewTagTaskDelegator {
		public void onAddNewTagSuccess(String result);

		public void onAddNewTagFail();
	}

}
