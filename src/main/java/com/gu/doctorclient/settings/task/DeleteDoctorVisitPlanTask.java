/*
 * Asks the server to remove a visit plan entry by appending times to the request path and fetching
 * it with the stored cookie through HttpController.getStringContent. The reply is then sorted into
 * network error, server error or success for the delegator. It does not check for a login before
 * sending.
 */
package com.gu.doctorclient.settings.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class DeleteDoctorVisitPlanTask extends AsyncTask<Void,Void,String>{

	private DeleteDoctorVisitPlanDelegator delegator;
	private String times;
	private Context context;
	
	public DeleteDoctorVisitPlanTask(Context context,String times,DeleteDoctorVisitPlanDelegator delegator){
		
		this.context=context;
		this.times=times;
		this.delegator=delegator;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		DataManager dataManager=DataManager.getInstance();
		String cookiestr=dataManager.getCookieStr(context);
		// The times string is used as the path segment as it stands, with no encoding.
		String uri="http://service.example/expert/outoftime/remove/"+times;
		
		String result=HttpController.getStringContent(context, uri, cookiestr);
		Log.i("tag","result="+result);
		
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		// A null reply is reported as a network error only when a delegator is set.
		if(result==null){
			if(delegator!=null){
				delegator.onDeleteDoctorVisitPlanFai("网络出错");
			}
		}else if(result.indexOf("\"status\":false")!=-1){
			delegator.onDeleteDoctorVisitPlanFai("服务端错误");
		}else{
			delegator.onDeleteDoctorVisitPlanSuc();
		}
		
	}
	
	public interface DeleteDoctorVisitPlanDelegator{
		public void onDeleteDoctorVisitPlanSuc();
		public void onDeleteDoctorVisitPlanFai(String errorstr);
	}

}
