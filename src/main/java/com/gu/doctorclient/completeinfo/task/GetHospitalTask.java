/*
 * Fetches a hospital list for a province and district pair off the UI thread, then reports the raw
 * response string, or a failure, to the delegator given at construction.
 */
package com.gu.doctorclient.completeinfo.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class GetHospitalTask extends AsyncTask<Void, Void, Boolean>{
	
	private GetHospitalTaskDelegator delegator;
	private Context context;
	private String resultstr;
	private String provinceId, districtId;

	public interface GetHospitalTaskDelegator{
		public void onGetHospitalSuc(String result);
		public void onGetHospitalFai();
	}
	

	public GetHospitalTask(Context context, String provinceId, String districtId, GetHospitalTaskDelegator delegator) {
		this.context = context;
		this.delegator = delegator;
		this.provinceId = provinceId;
		this.districtId = districtId;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		// Both ids are joined as two path segments in province, district order, so province 3 and
		// district 7 end the URL with /3/7.
		resultstr = HttpController.getCompleteInfoHospital(context, "https://app.doctorclient.example/hospital/list/" + provinceId + "/" + districtId , cookiestr);
		// Any non-null body counts as success, even an empty one; only a null from HttpController
		// reaches onGetHospitalFai.
		if(resultstr != null) return true;
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(result){
			delegator.onGetHospitalSuc(resultstr);
		}
		else{
			delegator.onGetHospitalFai();
		}	
	}
}
