/*
 * Asks the server for the service times of the record with the given id, choosing the patient or
 * doctor endpoint by the stored client type and sending the stored cookie string. The raw response
 * goes to onPostExecute, which maps it to the delegator: a null response fails with a
 * network-error message, a response failing the status check fails with "notime", and otherwise
 * success gets the response's boolean flag and message.
 */
package com.gu.chatproject.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

import org.apache.http.client.methods.HttpGet;

public class GetServiceTime extends AsyncTask<Void, Void, String> {

	private GetServiceTimeDelegator delegator;

	private Context context;

	private String id;

	public GetServiceTime(Context context, String id,
			GetServiceTimeDelegator delegator) {
		this.context = context;
		this.id = id;
		this.delegator = delegator;
	}

	@Override
	protected String doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);

		String urlprex = "";

		// Client type "P" selects the patient path; any other value falls to the doctor path.
		if (DataManager.getInstance().getClientType(context).equals("P")) {
			urlprex = "http://app.medask.example/app/ask/patient/serviceTimes/";
		} else {
			urlprex = "http://app.medask.example/app/ask/doctor/serviceTimes/";
		}

		HttpGet httpGet = HttpController.makeGetRequest(urlprex + id);
		HttpController.addGetCookies(httpGet, cookiestr);

		String result = HttpController.getMethodGetRequestResult(httpGet);

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		System.out.println("result=" + result);

		if (result == null) {
			delegator.onGetServiceTimeFai("网络出错");
		} else {
			if (HttpController.checkStatus(result)) {
				delegator.onGetServiceTimeSuc(
						HttpController.getBooleanMessage(result),
						HttpController.getMessage(result));
			} else {
				delegator.onGetServiceTimeFai("notime");
			}
		}
	}

	public interface GetServiceTimeDelegator {
		public void onGetServiceTimeSuc(boolean hasServiceTime,
				String serviceTime);

		public void onGetServiceTimeFai(String message);
	}
}
