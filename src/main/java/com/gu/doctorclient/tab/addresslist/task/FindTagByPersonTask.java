/*
 * Lists the tags that belong to one person. personid is placed in the list endpoint path ahead of
 * a fixed SPECIAL segment and requested with the cookie string from DataManager. The background
 * step keeps the response text. onPostExecute on the UI thread passes it to
 * onFindTagByPersonSuccess, or on a null response calls the fail callback and then clears
 * delegator and context.
 */
package com.gu.doctorclient.tab.addresslist.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class FindTagByPersonTask extends AsyncTask<Void, Void, Boolean> {
	private Context context;
	private FindTagByPersonDelegator delegator;
	private String resultstr;
	private String personid;
	public FindTagByPersonTask(Context context, String personid, FindTagByPersonDelegator delegator) {
		super();
		this.context = context;
		this.personid = personid;
		this.delegator = delegator;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		System.out.println("personid="+personid);
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		resultstr = HttpController.findTagByPerson(
				context,
				"http://app.clinicapp.example/app/ask/my/label/list/"+personid+"/SPECIAL"
				,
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
			delegator.onFindTagByPersonSuccess(resultstr);

		} else {
			delegator.onFindTagByPersonFail();
			delegator=null;
			context=null;

		}

	}

	public interface FindTagByPersonDelegator {
		public void onFindTagByPersonSuccess(String result);

		public void onFindTagByPersonFail();
	}

}
