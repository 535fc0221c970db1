/*
 * Fetches the doctor's rd settings as raw JSON and reports them to the delegator on the UI thread.
 * doInBackground either calls HttpController.getRdConfig with the stored cookie or, when no cookie
 * exists, returns the fixed text "未登录". onPostExecute maps null, that fixed text and a
 * "status":false body to failure messages, and passes any other body through as success.
 */
package com.gu.doctorclient.settings.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class GetRdSettingInfoTask extends AsyncTask<Void, Void, String> {

	private Context context;
	public interface GetRdSettingInfoTaskDelegator{
		public void onGetRdSettingInfoSuc(String result);
		public void onGetRdSettingInfoFai(String err);
	}
	private GetRdSettingInfoTaskDelegator delegator;
	
	
	public GetRdSettingInfoTask(Context context,GetRdSettingInfoTaskDelegator delegator){
		super();
		this.context=context;
		this.delegator=delegator;
	}
	

	@Override
	protected String doInBackground(Void... parms) {

		//获取cookie，需要从其他数据部分取入
		DataManager dataMgr=DataManager.getInstance();
		String cookiestr=dataMgr.getCookieStr(context);
		System.out.println("取出cookiestr="+(cookiestr==null?null:"***"));
		if(cookiestr!=null&&!cookiestr.equals("")){
			String resultStr=HttpController.getRdConfig("https://app.clinic.example/app/rd/expert/config", cookiestr);
			return resultStr;
		}
		return "未登录";
	}
	
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.e("test","json result="+result);
		if(result==null){
			delegator.onGetRdSettingInfoFai("网络异常，请检查网络链接");
			return;
		}
		if(result.equals("未登录")){
			delegator.onGetRdSettingInfoFai("未登录");
			return;
		}
		if(result.indexOf("\"status\":false")!=-1){
			// For a server-side failure, the message passed to the delegator comes from
			// HttpController.getMessage on the response body.
			delegator.onGetRdSettingInfoFai(HttpController.getMessage(result));
		}else{
			delegator.onGetRdSettingInfoSuc(result);
		}
	}

}
