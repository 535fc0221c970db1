/*
 * Fetches the doctor's ask-consultation settings on a background thread and reports the raw JSON
 * back on the UI thread. The constructor picks the endpoint from the setting type. doInBackground
 * attaches the stored login cookie, issues the GET and keeps the response body in resultstr.
 * onPostExecute then calls either the delegator's success method with that body or its failure
 * method.
 */
package com.gu.doctorclient.settings.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.JSONController;
import com.gu.appapplication.data.DataManager;

import org.apache.http.client.methods.HttpGet;

public class GetAskSettingInfoTask extends AsyncTask<Void, Void, Boolean>{

	private Context context;
	public interface GetAskSettingInfoTaskDelegator{
		public void onGetAskSettingInfoSuc(String result);
		public void onGetAskSettingInfoFai();
	}
	GetAskSettingInfoTaskDelegator delegator;
	
	public TextView tv;
	HttpController.AskSettingType type;
	String askurl;
	String resultstr;
	public GetAskSettingInfoTask(Context context,HttpController.AskSettingType type,GetAskSettingInfoTaskDelegator delegator){
		super();
		this.context=context;
		this.type=type;
		this.delegator=delegator;
		// ONCE, LONG and FREE each map to their own list endpoint; any other type leaves askurl
		// null.
		switch (type) {
		case ONCE:
			askurl="https://app.clinic.example/app/ask/expert/config/list/O";
			break;
		case LONG:
			askurl="https://app.clinic.example/app/ask/expert/config/list/L";
			break;
		case FREE:
			askurl="https://app.clinic.example/app/ask/expert/config/list/F";

		default:
			break;
		}
	}

	
	
	
	@Override
	protected Boolean doInBackground(Void... parms) {
		Boolean b=false;
		HttpGet request=HttpController.makeGetRequest(askurl);
		
		//获取cookie，需要从其他数据部分取入
		DataManager dataMgr=DataManager.getInstance();
		String cookiestr=dataMgr.getCookieStr(context);
		System.out.println("取出cookiestr="+(cookiestr==null?null:"***"));
		// Without a stored cookie the request is never sent and the task reports failure.
		if(cookiestr==null||cookiestr.equals("")){
			return false;
		}
		HttpController.addGetCookies(request, cookiestr);
			
		String resultStr=HttpController.getMethodGetRequestResult(request);
		if (resultStr==null) {
			return false;
		}
		resultstr=resultStr;
		System.out.println("GET ask setting task result="+resultStr);
		// A response that JSONController judges to carry no ask info counts as failure, even
		// though resultstr has already been stored.
		if(JSONController.askInfoEmpty(resultStr)){
			b=false;
		}else{
			b=true;
		}
	
		return b;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(result){
			delegator.onGetAskSettingInfoSuc(resultstr);
		}else{
			delegator.onGetAskSettingInfoFai();
		}
	}
	
}
