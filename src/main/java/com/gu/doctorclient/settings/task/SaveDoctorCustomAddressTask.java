/*
 * Saves one custom address (id, title, address) to the server and returns the stored record to the
 * delegator. doInBackground sends the fields with the stored cookie through
 * HttpController.saveCustomAddress and returns the body. onPostExecute reports a null body as a
 * network error and a body containing "status":false as a server error. Otherwise it parses the
 * body as a single address object.
 */
package com.gu.doctorclient.settings.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.DoctorCustomAddressJsonBean;

public class SaveDoctorCustomAddressTask extends AsyncTask<Void, Void, String>{

	private Context context;
	public interface SaveDoctorCustomAddressDelegator{
		public void onSaveDoctorCustomAddressSuc(DoctorCustomAddressJsonBean newplan);
		public void onSaveDoctorCustomAddressFai(String msg);
	}
	
	private String id;
	private String title;
	private String address;
	private SaveDoctorCustomAddressDelegator delegator;
	
	
	public SaveDoctorCustomAddressTask(Context context,String id, String title, String address,SaveDoctorCustomAddressDelegator delegator){
		super();
		this.context=context;
		this.id=id;
		this.title=title;
		this.address=address;
		this.delegator=delegator;
	}

	@Override
	protected String doInBackground(Void... params) {
		DataManager dataMgr=DataManager.getInstance();
		String cookiestr=dataMgr.getCookieStr(context);
		String url="https://app.clinic.example/expert/outoftime/address/add";
		
		// The cookie is passed on even when it is null or empty; unlike the settings-info tasks,
		// this task makes no login check before sending.
		String result=HttpController.saveCustomAddress(url, id, title, address, cookiestr);
		Log.i("tag","result="+result);
		return result;
	}
	
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result==null){
			if(delegator!=null){
				delegator.onSaveDoctorCustomAddressFai("网络出错");
			}
		}else if(result.indexOf("\"status\":false")!=-1){
				delegator.onSaveDoctorCustomAddressFai("服务端错误");
		}else{
			Gson gson = new Gson();
			DoctorCustomAddressJsonBean newplan;
			// A body that Gson cannot parse into an address is also reported as a server error,
			// and the success callback is skipped.
			try{
				newplan=gson.fromJson(result, DoctorCustomAddressJsonBean.class);
			}catch(JsonSyntaxException e){
				delegator.onSaveDoctorCustomAddressFai("服务端错误");
				return;
			}
			delegator.onSaveDoctorCustomAddressSuc(newplan);
		}
	}
	
}
