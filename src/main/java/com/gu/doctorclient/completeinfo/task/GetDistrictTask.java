/*
 * Runs one background request for a district list keyed by a province id and hands the raw
 * response string back to a delegator on the UI thread. doInBackground reads the stored cookie,
 * calls HttpController and keeps the body in resultstr, and onPostExecute then reads that field to
 * choose the success or failure callback.
 */
package com.gu.doctorclient.completeinfo.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class GetDistrictTask extends AsyncTask<Void, Void, Boolean>{
	
	private GetDistrictTaskDelegator delegator;
	private Context context;
	private String resultstr;
	private String provinceId;

	public interface GetDistrictTaskDelegator{
		public void onGetDistrictSuc(String result);
		public void onGetDistrictFai();
	}
	

	public GetDistrictTask(Context context, String provinceId, GetDistrictTaskDelegator delegator) {
		this.context = context;
		this.delegator = delegator;
		this.provinceId = provinceId;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		// The province id becomes the last path segment, so id 12 ends the URL with /12.
		resultstr = HttpController.getCompleteInfoDistrict(context, "https://app.doctorclient.example/local/list/" + provinceId , cookiestr);
		if(resultstr != null) return true;
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(result){
			delegator.onGetDistrictSuc(resultstr);
		}
		else{
			delegator.onGetDistrictFai();
		}	
	}
}
