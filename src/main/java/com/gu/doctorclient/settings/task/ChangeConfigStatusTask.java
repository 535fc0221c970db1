/*
 * Sends one settings state change in the background: it builds a GET request whose path ends with
 * the given type and status, adds the stored login cookie, and reports success or an error message
 * to its delegator in onPostExecute. Without a cookie it makes no request and reports a login
 * prompt.
 */
package com.gu.doctorclient.settings.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

import org.apache.http.client.methods.HttpGet;

public class ChangeConfigStatusTask extends AsyncTask<Void,Void,String>{

	ChangeConfigStatusDelegator delegator;
	private Context context;
	private String type,status;
	
	public ChangeConfigStatusTask(Context context,String type,String status,
			ChangeConfigStatusDelegator delegator){
		this.context=context;
		this.type=type;
		this.status=status;
		this.delegator=delegator;
	}
	
	
	@Override
	protected String doInBackground(Void... parms) {
		
		HttpGet request=HttpController.makeGetRequest("http://service.example/app/setting/apps/"+type+"/"+status);
		DataManager dataManager=DataManager.getInstance();
		String cookiestr=dataManager.getCookieStr(context);
		String result;
		
		
		// The login prompt text doubles as a sentinel that onPostExecute recognises, so it must
		// match there exactly.
		if(cookiestr==null||cookiestr.equals("")){
			result="请先登录";
		}else{
			HttpController.addGetCookies(request,cookiestr);
			result=HttpController.getMethodGetRequestResult(request);
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		
		// Null is reported as a network error; any other reply counts as success only when
		// HttpController.checkStatus accepts it, otherwise the server's message is passed on.
		if(result==null){
			delegator.onChangeConfigStatusFai("网络异常，请检查网络连接！");
		}else if(result.equals("请先登录")){
			delegator.onChangeConfigStatusFai("请先登录");
		}
		else
		{
            if (HttpController.checkStatus(result)) {
            		delegator.onChangeConfigStatusSuc();
            }else{
				delegator.onChangeConfigStatusFai(HttpController.getMessage(result));
			}
		}
	}

	public interface ChangeConfigStatusDelegator{
		public void onChangeConfigStatusSuc();
		public void onChangeConfigStatusFai(String errorstr);
	}
	
}
