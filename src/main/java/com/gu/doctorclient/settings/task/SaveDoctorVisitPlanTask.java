/*
 * Adds one visit plan entry on the server and delivers the resulting plan list to the delegator.
 * The constructor converts the clinic-type label to a one-letter code. doInBackground posts the
 * plan fields with the stored cookie via HttpController.saveVisitPlan. onPostExecute maps a null
 * body to a network failure and a body containing "status":false to a server failure; otherwise it
 * parses the body into the caller's list before reporting success.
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

public class SaveDoctorVisitPlanTask extends AsyncTask<Void, Void, String>{

	private Context context;
	public interface SaveDoctorVisitPlanDelegator{
		public void onSaveDoctorVisitPlanSuc(List<DoctorVisitPlanItemJsonBean> list);
		public void onSaveDoctorVisitPlanFai(String msg);
	}
	
	private String times;
	private String doctorWorkType;
	private String doctorWorkExpenses;
	private String doctorWorkAddressId;
	private String doctorWorkAddress;

	private SaveDoctorVisitPlanDelegator delegator;
	
	private List<DoctorVisitPlanItemJsonBean> list;
	
	public SaveDoctorVisitPlanTask(Context context,String times, String doctorWorkType, String doctorWorkExpenses,String doctorWorkAddressId, String doctorWorkAddress, List<DoctorVisitPlanItemJsonBean> list,SaveDoctorVisitPlanDelegator delegator){
		super();
		this.context=context;
		this.times=times;
		// Maps the clinic-type labels 普通门诊, 专家门诊 and 特需门诊 to G, E and I. Any other label gives a
		// null code, and a null doctorWorkType throws a NullPointerException here.
		if(doctorWorkType.equals("普通门诊")){
			this.doctorWorkType="G";
		}else if(doctorWorkType.equals("专家门诊")){
			this.doctorWorkType="E";
		}else if(doctorWorkType.equals("特需门诊")){
			this.doctorWorkType="I";
		}else{
			this.doctorWorkType=null;
		}
		this.doctorWorkExpenses=doctorWorkExpenses;
		this.doctorWorkAddress=doctorWorkAddress;
		this.doctorWorkAddressId=doctorWorkAddressId;
		this.list=list;
		this.delegator=delegator;
		Log.i("tag","------------times="+times+",this.doctorWorkType="+this.doctorWorkType+
				",this.doctorWorkExpenses="+this.doctorWorkExpenses+
				",this.doctorWorkAddress="+this.doctorWorkAddress+
				",this.doctorWorkAddressId="+this.doctorWorkAddressId+"-------------");
	}

	@Override
	protected String doInBackground(Void... params) {
		DataManager dataMgr=DataManager.getInstance();
		String cookiestr=dataMgr.getCookieStr(context);
		String url="https://app.clinic.example/expert/outoftime/add";
		
		// A null work-type code from the constructor is passed unchanged to saveVisitPlan.
		String result=HttpController.saveVisitPlan(url, times, doctorWorkType, doctorWorkExpenses, doctorWorkAddressId, doctorWorkAddress, cookiestr);
		Log.i("tag","result="+result);
		return result;
	}
	
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result==null){
			if(delegator!=null){
				delegator.onSaveDoctorVisitPlanFai("网络出错");
			}
		}else if(result.indexOf("\"status\":false")!=-1){
				delegator.onSaveDoctorVisitPlanFai("服务端错误");
		}else{
			boolean success=parseJson(result);
			if(success){
				delegator.onSaveDoctorVisitPlanSuc(list);
			}else{
				delegator.onSaveDoctorVisitPlanFai("解析错误");
			}
		}
	}
	
	/**
	 * Expects the response to be a JSON array of plan objects and appends each one to list without
	 * clearing it, so entries already in list stay and the parsed ones follow them. Returns false
	 * on any JSONException, keeping whatever was appended before it.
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
