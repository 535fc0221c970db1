/*
 * Pages through one channel's push-message log and merges each page into a list owned by the
 * caller. The URL carries channelId, a message id (0 when msgId is null) and a direction flag.
 * doInBackground returns the raw text, and onPostExecute parses it on the UI thread, turning each
 * element of the top-level JSON array into a KanghubangData through Gson. The delegator is told
 * how many items arrived and in which direction, and destory then releases the delegator, list and
 * context.
 */
package com.gu.doctorclient.tab.addresslist.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.data.kanghubang.KanghubangData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetKanghubangPushMessageTask extends AsyncTask<Void, Void, String> {
	private static final String TAG = GetKanghubangPushMessageTask.class.toString();
	private Context context;
	private GetKanghubangPushMessageDelegator delegator;
	private List<KanghubangData> list;
	private boolean islastest;
	private String channelId;
	private String msgId;

	public GetKanghubangPushMessageTask(Context context,String channelId,String msgId,
			List<KanghubangData> list,boolean islastest, GetKanghubangPushMessageDelegator delegator) {
		this.context = context;
		this.delegator = delegator;
		this.msgId = msgId;
		this.list = list;
		this.channelId = channelId;
		this.islastest = islastest;
	}

	@Override
	protected String doInBackground(Void... params) {
		String cookiestr = DataManager.getInstance().getCookieStr(context);
		// The last segment is the inverse of islastest: true sends "false" and false sends "true".
		// For example, channelId 5, a null msgId and islastest true give the path tail 5/0/false.
		String url = "http://app.clinicapp.example/kanghubang/pushLog/"+channelId+"/"+(msgId==null?"0":msgId)+"/"+(islastest?"false":"true");

		return HttpController.getStringContent(context, url, cookiestr);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		if (result == null) {
			delegator.onGetKanghubangPushMessageFai("网络错误");
			
		} else if (result.indexOf("\"status\":false") == -1) {
			// Without a list the task logs and returns early, calling neither callback and keeping
			// its references.
			if(list==null){
				Log.e(TAG, "list未初始化错误");
				return;
			}

			Log.e(TAG, "result="+result);
			Gson gson = new Gson();
			JSONArray jsonArray;
			JSONObject jsonobj;
			KanghubangData info;
			try {
				jsonArray = new JSONArray(result);
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonobj = jsonArray.getJSONObject(i);
					info = gson.fromJson(jsonobj.toString(),
							KanghubangData.class);
					// latest messages are appended, older ones are inserted at the front
					if(islastest){
						list.add(info);
					}
					else{
						// Inserting the i-th element at index i keeps the page's own order ahead
						// of the existing items. For example, an older page [a, b] in front of the
						// existing [c] becomes [a, b, c].
						list.add(i,info);
					}
					
				}
				// The delegator gets the page size and the same direction flag, which together
				// tell it how many items were appended at the end or inserted at the front.
				delegator.onGetKanghubangPushMessageSuc(jsonArray.length(),islastest);

			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "解析json list 错误！");
				delegator.onGetKanghubangPushMessageFai("服务端错误");
				destory();
				return;
			}

		} else {
			delegator.onGetKanghubangPushMessageFai("服务端错误");

		}
		destory();

	}
	private void destory() {
		delegator=null;
		this.list=null;
		this.context=null;
		
	}

	public interface GetKanghubangPushMessageDelegator {
		public void onGetKanghubangPushMessageSuc(int resultLength,boolean islastest);
		public void onGetKanghubangPushMessageFai(String result);
	}


}
