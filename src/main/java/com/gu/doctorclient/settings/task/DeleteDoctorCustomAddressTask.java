/*
 * Asks the server to remove one custom address by appending id to the request path and fetching it
 * with the stored cookie through HttpController.getStringContent. The reply is then sorted into
 * network error, server error or success for the delegator. Unlike the config tasks, it does not
 * check for a login before sending.
 */
package com.gu.doctorclient.settings.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class DeleteDoctorCustomAddressTask extends AsyncTask<Void,Void,String>{

	private String id;
	private Context context;
	private DeleteDoctorCustomAddressDelegator delegator;
	
	public DeleteDoctorCustomAddressTask(Context context,String id,
			DeleteDoctorCustomAddressDelegator delegator){
		this.context=context;
		this.id=id;
		this.delegator=delegator;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		
		DataManager dataManager=DataManager.getInstance();
		String cookiestr=dataManager.getCookieStr(context);
		String uri="http://service.example/expert/outoftime/address/remove/"+id;
		
		String result=HttpController.getStringContent(context, uri, cookiestr);
		// Logs the raw reply at info level under the tag tag.
		Log.i("tag","result="+result);

		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A null reply is reported as a network error only when a delegator is set.
		if(result==null){
			if(delegator!=null){
				delegator.onDeleteDoctorCustomAddressFai("网络出错");
			}
		}else if(result.indexOf("\"status\":false")!=-1){
			delegator.onDeleteDoctorCustomAddressFai("服务端错误");
		}else{
			delegator.onDeleteDoctorCustomAddressSuc();
		}
	}
	
	public interface DeleteDoctorCustomAddressDelegator{
		public void onDeleteDoctorCustomAddressSuc();
		public void onDeleteDoctorCustomAddressFai(String errorstr);
	}

}
