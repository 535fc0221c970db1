/*
 * Sends an updated id, minutes and amount for one entry to the rd config endpoint through
 * HttpController.updateRdConfig, using the stored login cookie, and reports the outcome to its
 * delegator. Without a cookie it makes no request and reports a not-logged-in text instead.
 */
package com.gu.doctorclient.settings.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class ChangeRdSettingInfoTask extends AsyncTask<Void,Void,String>{

	private ChangeRdSettingInfoTaskDelegator delegator;
	private Context context;
	private String id,times,amount;
	
	public ChangeRdSettingInfoTask(Context context,String id,String times,String amount,
			ChangeRdSettingInfoTaskDelegator delegator){
		this.context=context;
		this.delegator=delegator;
		this.id=id;
		this.times=times;
		this.amount=amount;
	}
	
	@Override
	protected String doInBackground(Void... parms) {
		
		String result;
		
		DataManager dataManager=DataManager.getInstance();
		String cookiestr=dataManager.getCookieStr(context);
		
		// This text serves as a sentinel matched exactly in onPostExecute.
		if(cookiestr==null||cookiestr.equals("")){
			result="未登录";
		}else{
			result=HttpController.updateRdConfig("http://service.example/app/rd/expert/config",
					id,times,amount,cookiestr);
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Logs the full reply at error level under the tag test.
		Log.e("test","json result="+result);
		if(result==null){
			delegator.onChangeRdSettingInfoFai("网络异常，请检查网络链接");
		}else if(result.equals("未登录")){
			delegator.onChangeRdSettingInfoFai("未登录");
		}else if(result.indexOf("\"status\":false")!=-1){
			delegator.onChangeRdSettingInfoFai(HttpController.getMessage(result));
		}else{
			delegator.onChangeRdSettingInfoSuc();
		}
	}

	public interface ChangeRdSettingInfoTaskDelegator{
		public void onChangeRdSettingInfoSuc();
		public void onChangeRdSettingInfoFai(String errorstr);
	}
	
}
