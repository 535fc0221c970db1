/*
 * Loads the service-window list and fills a list supplied by the caller with
 * KanghubangServiceListItemJsonBean items parsed through Gson. doInBackground only sends the
 * request with the cookie string from DataManager and returns the text. Parsing and list changes
 * happen in onPostExecute on the UI thread, and the body must be a top-level JSON array of
 * objects. Every exit except the missing-list one ends in destory, which drops delegator, list and
 * context.
 */
package com.gu.doctorclient.tab.addresslist.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.KanghubangServiceListItemJsonBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetKanghubangServiceListTask extends AsyncTask<Void, Void, String> {
	private static final String TAG = GetKanghubangServiceListTask.class
			.toString();
	private Context context;
	private GetKanghubangServiceListDelegator delegator;
	private List<KanghubangServiceListItemJsonBean> list;

	public GetKanghubangServiceListTask(Context context,
			List<KanghubangServiceListItemJsonBean> list, GetKanghubangServiceListDelegator delegator) {
		this.context = context;
		this.delegator = delegator;
		this.list=list;
	}

	@Override
	protected String doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		// The path always ends in the fixed S/D segments; no constructor argument changes the
		// request.
		String url = "http://app.clinicapp.example/kanghubang/appServiceWindow/list/"+"S/D";
		return HttpController.getStringContent(context, url, cookiestr);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		// A null response and a body containing "status":false both reach the fail callback, each
		// with a different fixed message string.
		if (result == null) {
			delegator.onGetKanghubangServiceListFai("网络错误");
			
		} else if (result.indexOf("\"status\":false") == -1) {
			// A missing list logs and returns with no callback at all.
			if(list==null){
				Log.e(TAG, "list未初始化错误");
				return;
			}

			Log.e(TAG, "result="+result);
			Gson gson = new Gson();
			JSONArray jsonArray;
			JSONObject jsonobj;
			KanghubangServiceListItemJsonBean info;
			try {
				jsonArray = new JSONArray(result);
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonobj = jsonArray.getJSONObject(i);
					info = gson.fromJson(jsonobj.toString(),
							KanghubangServiceListItemJsonBean.class);
					// Items are appended after whatever the list already holds. If parsing throws
					// partway through, the items added before that point remain in the list.
					list.add(info);
				}
				delegator.onGetKanghubangServiceListSuc();

			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "解析json list 错误！");
				delegator.onGetKanghubangServiceListFai("服务端错误");
				destory();
				return;
			}


		} else {
			delegator.onGetKanghubangServiceListFai("服务端错误");

		}
		destory();

	}
	private void destory() {
		delegator=null;
		this.list=null;
		this.context=null;
		
	}

	public interface GetKanghubangServiceListDelegator {
		public void onGetKanghubangServiceListSuc();
		public void onGetKanghubangServiceListFai(String result);
	}


}
