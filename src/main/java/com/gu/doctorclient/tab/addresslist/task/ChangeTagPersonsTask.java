/*
 * Replaces the set of persons attached to one tag on the server. It sends personsid to the same
 * update path the rename task uses, keyed by tagId, together with the cookie string from
 * DataManager. doInBackground stores the response text, and onPostExecute on the UI thread reports
 * it to the delegator, treating any non-null response as success.
 */
package com.gu.doctorclient.tab.addresslist.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class ChangeTagPersonsTask extends AsyncTask<Void, Void, Boolean> {
	private Context context;
	private ChangeTagPersonsTaskDelegator delegator;
	private String resultstr;
	private String personsid;
	private String tagId;
	public ChangeTagPersonsTask(Context context, String tagId,String personsid, ChangeTagPersonsTaskDelegator delegator) {
		super();
		this.context = context;
		this.tagId=tagId;
		this.personsid = personsid;
		this.delegator = delegator;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		resultstr = HttpController.updateTagPersons(
				context,
				"http://app.clinicapp.example/app/ask/my/label/update/"+tagId
				,
				personsid,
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
			delegator.onChangeTagPersonsSuccess(resultstr);

		} else {
			delegator.onChangeTagPersonsFail();
			// Only the failure branch clears delegator and context after the callback; after
			// success both references remain set.
			delegator=null;
			context=null;

		}

	}

	public interface ChangeTagPersonsTaskDelegator {
		public void onChangeTagPersonsSuccess(String result);

		public void onChangeTagPersonsFail();
	}
}
