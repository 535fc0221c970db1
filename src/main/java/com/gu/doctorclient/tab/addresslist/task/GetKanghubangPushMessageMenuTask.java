/*
 * Fetches the menu entries for one channel and appends them to a list owned by the caller, then
 * signals the delegator. doInBackground only builds the URL from channelId and returns the
 * response text. All parsing happens in onPostExecute, so the caller's list is changed only on the
 * UI thread. Each element of the top-level JSON array becomes a KanghubangMenuData through Gson,
 * and destory then drops the delegator, list and context references.
 */
package com.gu.doctorclient.tab.addresslist.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.data.kanghubang.KanghubangMenuData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetKanghubangPushMessageMenuTask extends
		AsyncTask<Void, Void, String> {
	private static final String TAG = GetKanghubangPushMessageMenuTask.class
			.toString();
	private Context context;
	private GetKanghubangPushMessageMenuDelegator delegator;
	private List<KanghubangMenuData> list;
	private String channelId;

	public GetKanghubangPushMessageMenuTask(Context context,String channelId,
			List<KanghubangMenuData> list,GetKanghubangPushMessageMenuDelegator delegator) {
		this.context = context;
		this.delegator = delegator;
		this.list = list;
		this.channelId=channelId;
	}

	@Override
	protected String doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		String url = "http://app.clinicapp.example/kanghubang/appServiceWindow/edit/"+channelId;
		return HttpController.getStringContent(context, url, cookiestr);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		// A null response and a response containing the literal "status":false each reach the fail
		// callback, but with two different fixed message strings.
		if (result == null) {
			delegator.onGetKanghubangPushMessageMenuFai("网络错误");
			
		} else if (result.indexOf("\"status\":false") == -1) {
			// With no list supplied, the task logs and returns without calling either callback and
			// without clearing its references.
			if(list==null){
				Log.e(TAG, "list未初始化错误");
				return;
			}

			Log.e(TAG, "result="+result);
			Gson gson = new Gson();
			JSONArray jsonArray;
			JSONObject jsonobj;
			KanghubangMenuData info;
			try {
				jsonArray = new JSONArray(result);
				// Entries are appended in array order after any items already in the list. For an
				// array of three objects, three items are added and the success callback then
				// fires once.
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonobj = jsonArray.getJSONObject(i);
					info = gson.fromJson(jsonobj.toString(),
							KanghubangMenuData.class);
					list.add(info);
				}
				delegator.onGetKanghubangPushMessageMenuSuc();

			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "解析json list 错误！");
				delegator.onGetKanghubangPushMessageMenuFai("服务端错误");
				destory();
				return;
			}


		} else {
			delegator.onGetKanghubangPushMessageMenuFai("服务端错误");

		}
		destory();

	}
	private void destory() {
		delegator=null;
		this.list=null;
		this.context=null;
		
	}

	public interface GetKanghubangPushMessageMenuDelegator {
		public void onGetKanghubangPushMessageMenuSuc();
		public void onGetKanghubangPushMessageMenuFai(String result);
	}


}
