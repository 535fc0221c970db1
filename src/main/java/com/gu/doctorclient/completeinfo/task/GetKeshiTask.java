/*
 * Requests the keshi list for one hospital in the background using the saved cookie, and passes
 * the raw response to the delegator when the task finishes.
 */
package com.gu.doctorclient.completeinfo.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class GetKeshiTask extends AsyncTask<Void, Void, Boolean>{
	
	private GetKeshiTaskDelegator delegator;
	private Context context;
	private String resultstr;
	private String hospitalId;

	public interface GetKeshiTaskDelegator{
		public void onGetKeshiTaskSuc(String result);
		public void onGetKeshiTaskFai();
	}
	

	public GetKeshiTask(Context context, String hospitalId, GetKeshiTaskDelegator delegator) {
		this.context = context;
		this.delegator = delegator;
		this.hospitalId = hospitalId;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		// The hospital id is appended as the final path segment of the list URL, so id 5 ends it
		// with /5.
		resultstr = HttpController.getCompleteInfoKeshi(context, "https://app.doctorclient.example/subject/list/" + hospitalId, cookiestr);
		System.out.println("GetProvinceTask result=" + resultstr);
		if(resultstr != null) return true;
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// result is true only when resultstr was non-null, so the success callback never receives
		// null.
		if(result){
			delegator.onGetKeshiTaskSuc(resultstr);
		}
		else{
			delegator.onGetKeshiTaskFai();
		}	
	}
}
