/*
 * Downloads the doctor's saved custom addresses and appends them to a list owned by the caller.
 * doInBackground sends a cookie-authenticated GET and returns the body, or null when
 * HttpController yields none. onPostExecute classifies that body as a network, server or parse
 * failure, and otherwise parses it into the list. The success callback carries no data, so the
 * caller reads the list it passed in.
 */
package com.gu.doctorclient.settings.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.DoctorCustomAddressJsonBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDoctorCustomAddressTask extends AsyncTask<Void, Void, String>{

	private Context context;
	public interface GetDoctorCustomAddressDelegator{
		public void onGetDoctorCustomAddressSuc();
		public void onGetDoctorCustomAddressFai(String msg);
	}
	
	private GetDoctorCustomAddressDelegator delegator;
	private List<DoctorCustomAddressJsonBean> list;
	
	public GetDoctorCustomAddressTask(Context context, List<DoctorCustomAddressJsonBean> list,GetDoctorCustomAddressDelegator delegator){
		super();
		this.context=context;
		this.list=list;
		this.delegator=delegator;
	}

	@Override
	protected String doInBackground(Void... params) {
		DataManager dataMgr=DataManager.getInstance();
		String cookiestr=dataMgr.getCookieStr(context);
		String url="https://app.clinic.example/expert/outoftime/address/list";
		
		String result=HttpController.getStringContent(context, url, cookiestr);
		Log.i("tag","result="+result);
		return result;
	}
	
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result==null){
			if(delegator!=null){
				delegator.onGetDoctorCustomAddressFai("网络出错");
			}
		}else if(result.indexOf("\"status\":false")!=-1){
				delegator.onGetDoctorCustomAddressFai("服务端错误");
		}else{
			boolean success=parseJson(result);
			if(success){
				delegator.onGetDoctorCustomAddressSuc();
			}else{
				delegator.onGetDoctorCustomAddressFai("解析出错");
			}
		}
	}
	
	/**
	 * Expects a top-level JSON array, and Gson turns each element object into a bean that is
	 * appended to the list. An empty array succeeds with nothing added. A non-array body, or an
	 * element that is not an object, returns false and leaves earlier elements in the list.
	 */
	private boolean parseJson(String jsonString){
		boolean success = false;
		Gson gson = new Gson();
	
		try {
			JSONArray jsonArray=new JSONArray(jsonString);
			int size=jsonArray.length();
			for(int i=0;i<size;i++){
				JSONObject jsonobj=null;
				try {
					jsonobj=jsonArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
					return success;
				}
				if(jsonobj!=null){
					DoctorCustomAddressJsonBean info=gson.fromJson(jsonobj.toString(), DoctorCustomAddressJsonBean.class);
					list.add(info);
				}
			}
			
			success=true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;
	}
}
