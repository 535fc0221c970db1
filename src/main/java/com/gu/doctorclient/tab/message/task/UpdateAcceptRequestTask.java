/*
 * Sends one decision for a request, identified by id and status, and reports the outcome to a
 * delegate. Both values become path segments of the request URL, which is sent with the stored
 * cookie from a background thread. onPostExecute classifies the body on the UI thread and then
 * releases the delegate. Unlike the list task, success here needs an explicit "status":true.
 */
package com.gu.doctorclient.tab.message.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class UpdateAcceptRequestTask extends AsyncTask<Void, Void, String> {
	public interface UpdateAcceptRequestTaskDelegator {
		public void onUpdateAcceptRequestSuc(String result);
		public void onUpdateAcceptRequestFai(String reason);
	}
	private Context context;
	private String id;
	private String status;
	private UpdateAcceptRequestTaskDelegator delegator;
	public UpdateAcceptRequestTask(Context context,String id,String status,UpdateAcceptRequestTaskDelegator delegator) {
		this.delegator = delegator;
		this.context = context;
		this.id=id;
		this.status=status;
	}

	@Override
	protected String doInBackground(Void... params) {
		String cookiestr=DataManager.getInstance().getCookieStr(context);
		// id and status are concatenated without encoding, so they must already be valid path
		// segments.
		String result=HttpController.getStringContent(context, "http://app.clinic-app.example/my/patient/process/"+id+"/"+status, cookiestr);
		Log.e("tag", "result---="+result);
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The false check runs before the true check, so a body containing both is a server error.
		// A body containing neither falls through to the unknown-error branch.
		if(result==null||result.equals("")||result.equals("null")){
			delegator.onUpdateAcceptRequestFai("网络问题，请检查网络");
		}else if(result.indexOf("\"status\":false")!=-1){
			delegator.onUpdateAcceptRequestFai("服务器错误");
		}else if(result.indexOf("\"status\":true")!=-1){
			delegator.onUpdateAcceptRequestSuc(result);
		}else{
			delegator.onUpdateAcceptRequestFai("未知错误");
		}
		delegator=null;
	}

}
