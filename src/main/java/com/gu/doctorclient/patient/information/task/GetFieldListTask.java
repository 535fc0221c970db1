/*
 * Loads the acography fields of one patient and type into a list the caller supplies, then signals
 * the delegator. The list is shared state: doInBackground appends parsed FieldJsonBean items to it
 * on the background thread. The callback carries no data, so the caller should read the list only
 * after GetFieldListSuc. A null body or a body that is not a JSON array is reported as failure.
 */
package com.gu.doctorclient.patient.information.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.FieldJsonBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFieldListTask extends AsyncTask<Void, Void, Boolean> {

	private Context context = null;
	private GetFieldListDelegator delegator;
	private String resultstr;
	private List<FieldJsonBean> list;
	private String url;

	public interface GetFieldListDelegator {
		public void GetFieldListSuc();

		public void GetFieldListFai(String errorMsg);
	}

	/**
	 * The list is never cleared, so new items are appended after any it already holds.
	 */
	public GetFieldListTask(Context context, String patientid, String type,
			List<FieldJsonBean> list, GetFieldListDelegator delegator) {
		this.context = context;
		this.list = list;
		this.delegator = delegator;
		url = "http://app.health-portal.example/acography/list/"
				+ patientid+"/"+type;

	}

	@Override
	protected Boolean doInBackground(Void... params) {
		DataManager dm = DataManager.getInstance();
		String cookiestr = dm.getCookieStr(context);
		this.resultstr = HttpController.getStringContent(context,url,
				cookiestr);
		System.out.println("get result=" + resultstr);
		if (this.resultstr == null) {
			return false;
		} else {
			try {
				// Each element is turned back into text and parsed by Gson one at a time. If a
				// JSONException stops the loop midway, the items already added stay in the list
				// even though failure is reported.
				JSONArray jsonArray = new JSONArray(this.resultstr);
				Gson gson = new Gson();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonobj = jsonArray.getJSONObject(i);
					FieldJsonBean info = gson.fromJson(jsonobj.toString(),
							FieldJsonBean.class);
					list.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			this.delegator.GetFieldListSuc();
		} else if (this.resultstr == null) {
			this.delegator.GetFieldListFai("网络问题");
		} else if (this.resultstr.indexOf("status:\"false\"") != -1) {
			this.delegator.GetFieldListFai("服务端问题");
		} else {
			this.delegator.GetFieldListFai("服务端问题");
		}
		this.delegator = null;
		this.context = null;
		this.list = null;
	}
}
