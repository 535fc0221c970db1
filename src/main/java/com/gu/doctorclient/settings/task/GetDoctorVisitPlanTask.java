/*
 * Loads a doctor's visit plan entries and hands them to the delegator in a list owned by the
 * caller. doInBackground requests the plan list for doctorId using the stored cookie and returns
 * the raw body. onPostExecute turns a null body into a network failure and a body containing
 * "status":false into a server failure. Any other body is parsed, and the same list is passed back
 * on success.
 */
package com.gu.doctorclient.settings.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.DoctorVisitPlanItemJsonBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDoctorVisitPlanTask extends AsyncTask<Void, Void, String>{

	private Context context;
	public interface GetDoctorVisitPlanDelegator{
		public void onGetDoctorVisitPlanSuc(List<DoctorVisitPlanItemJsonBean> list);
		public void onGetDoctorVisitPlanFai(String msg);
	}
	private String doctorId;
	private GetDoctorVisitPlanDelegator delegator;
	private List<DoctorVisitPlanItemJsonBean> list;
	
	
	public GetDoctorVisitPlanTask(Context context,String doctorId, List<DoctorVisitPlanItemJsonBean> list,GetDoctorVisitPlanDelegator delegator){
		super();
		this.context=context;
		this.doctorId = doctorId;
		this.list=list;
		this.delegator=delegator;
	}

	@Override
	protected String doInBackground(Void... params) {
		DataManager dataMgr=DataManager.getInstance();
		String cookiestr=dataMgr.getCookieStr(context);
		// doctorId is appended to the path as given, so a null id yields a URL ending in "null".
		String url="https://app.clinic.example/expert/outoftime/list/"+doctorId;
		
		String result=HttpController.getStringContent(context, url, cookiestr);
		Log.i("tag","result="+result);
		return result;
	}
	
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result==null){
			if(delegator!=null){
				delegator.onGetDoctorVisitPlanFai("网络出错");
			}
		}else if(result.indexOf("\"status\":false")!=-1){
				delegator.onGetDoctorVisitPlanFai("服务端错误");
		}else{
			boolean success=parseJson(result);
			if(success){
				delegator.onGetDoctorVisitPlanSuc(list);
			}else{
				delegator.onGetDoctorVisitPlanFai("解析出错");
			}
		}
	}
	
	/**
	 * Parses a top-level JSON array and appends one bean per element object to list without
	 * clearing it, so entries already present stay ahead of the new ones. Any JSONException,
	 * including one from a single element, makes the result false, and elements added before it
	 * remain.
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
					DoctorVisitPlanItemJsonBean info=gson.fromJson(jsonobj.toString(), DoctorVisitPlanItemJsonBean.class);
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
