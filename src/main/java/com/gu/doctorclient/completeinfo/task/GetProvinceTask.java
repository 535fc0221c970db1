/*
 * Makes a cookie-carrying request to the profile endpoint through
 * HttpController.getCompleteInfoProvince and hands the raw response string to the delegator.
 * Unlike the district, hospital and keshi tasks beside it, it needs no id.
 */
package com.gu.doctorclient.completeinfo.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class GetProvinceTask extends AsyncTask<Void, Void, Boolean>{
	
	private GetProvinceTaskDelegator delegator;
	private Context context;
	private String resultstr;

	public interface GetProvinceTaskDelegator{
		public void onGetProvinceSuc(String result);
		public void onGetProvinceFai();
	}
	

	public GetProvinceTask(Context context, GetProvinceTaskDelegator delegator) {
		this.context = context;
		this.delegator = delegator;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		// The cookie is read inside doInBackground, so the request uses whatever DataManager holds
		// when the background thread runs, not what it held at construction.
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		resultstr = HttpController.getCompleteInfoProvince(context, "https://app.doctorclient.example/my/profile", cookiestr);
		System.out.println("GetProvinceTask result=" + resultstr);
		if(resultstr != null) return true;
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(result){
			delegator.onGetProvinceSuc(resultstr);
		}
		else{
			delegator.onGetProvinceFai();
		}	
	}
}
