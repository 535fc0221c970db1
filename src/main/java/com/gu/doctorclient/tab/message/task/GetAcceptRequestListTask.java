/*
 * Fetches the signed-in user's patient request list on a background thread and reports it to a
 * delegate. doInBackground sends the stored cookie through HttpController.getStringContent and
 * returns the raw body. onPostExecute then sorts the body into failure or success on the UI thread
 * and drops the delegate.
 */
package com.gu.doctorclient.tab.message.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class GetAcceptRequestListTask extends AsyncTask<Void, Void, String> {
	/**
	 * One of these two is called for each task that reaches onPostExecute.
	 */
	public interface GetAcceptRequestListTaskDelegator {
		public void onGetAcceptRequestListSuc(String result);
		public void onGetAcceptRequestListFai(String reason);
	}
	private Context context;
	private GetAcceptRequestListTaskDelegator delegator;
	public GetAcceptRequestListTask(Context context,GetAcceptRequestListTaskDelegator delegator) {
		this.delegator = delegator;
		this.context = context;
	}

	@Override
	protected String doInBackground(Void... params) {
		String cookiestr=DataManager.getInstance().getCookieStr(context);
		String result=HttpController.getStringContent(context, "https://app.clinic-app.example/my/patient", cookiestr);
		Log.e("tag", "result---length="+(result==null?-1:result.length()));
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A null, empty or literal "null" body counts as no response, and a body containing
		// "status":false anywhere counts as a server error. Anything else, including a body with
		// no status at all, is passed on raw as success.
		if(result==null||result.equals("")||result.equals("null")){
			delegator.onGetAcceptRequestListFai("网络问题，请检查网络");
		}else if(result.indexOf("\"status\":false")!=-1){
			delegator.onGetAcceptRequestListFai("服务器错误");
		}else{
			delegator.onGetAcceptRequestListSuc(result);
		}
		// Releasing the delegate makes the task single-use, and the finished task keeps no
		// reference to its caller.
		delegator=null;
	}

}
