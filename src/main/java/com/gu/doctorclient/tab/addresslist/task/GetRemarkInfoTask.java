/*
 * Fetches the remark information for one person, placing personid in the remark endpoint path
 * ahead of a fixed SPECIAL segment. The request goes through HttpController.findTagByPerson,
 * called here with only the URL, context and cookie string. The response is logged and kept in
 * resultstr. onPostExecute passes it to onGetRemarkInfoSuccess, or on null calls the fail callback
 * and then clears delegator and context.
 */
package com.gu.doctorclient.tab.addresslist.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class GetRemarkInfoTask extends AsyncTask<Void, Void, Boolean> {
	private Context context;
	private GetRemarkInfoDelegator delegator;
	private String resultstr;
	private String personid;
	public GetRemarkInfoTask(Context context, String personid, GetRemarkInfoDelegator delegator) {
		super();
		this.context = context;
		this.personid = personid;
		this.delegator = delegator;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		resultstr = HttpController.findTagByPerson(
				context,
				"http://app.clinicapp.example/app/ask/my/label/remark/"+personid+"/SPECIAL"
				,
				cookiestr);
		Log.e("tag", "result="+resultstr);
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
			delegator.onGetRemarkInfoSuccess(resultstr);

		} else {
			delegator.onGetRemarkInfoFail();
			delegator=null;
			context=null;

		}

	}

	public interface GetRemarkInfoDelegator {
		public void onGetRemarkInfoSuccess(String result);

		public void onGetRemarkInfoFail();
	}
}
