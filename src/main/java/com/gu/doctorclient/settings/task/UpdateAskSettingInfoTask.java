/*
 * Sends an ask-service configuration (times, amount and id) to the server as a UTF-8 form POST on
 * a background thread and reports the outcome on the UI thread. The constructor picks the endpoint
 * from the AskSettingType. doInBackground attaches the stored session cookie, posts the form and
 * checks the response status. onPostExecute turns the Boolean into one of the two delegator
 * callbacks.
 */
package com.gu.doctorclient.settings.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class UpdateAskSettingInfoTask extends AsyncTask<Void, Void, Boolean> {
	/**
	 * Each finished task calls exactly one of these two methods from onPostExecute.
	 */
	public interface UpdateAskSettingInfoTaskDelegator {
		public void onUpdateAskSettingInfoSuc();
		public void onUpdateAskSettingInfoFai();
	}
	private Context context;
	UpdateAskSettingInfoTaskDelegator delegator;
	public TextView tv;
	/**
	 * Set once in the constructor; the three service types differ only in the last path segment.
	 */
	String askurl;
	HttpController.AskSettingType type;
	public String times;
	public String amount;
	public String id;
	/**
	 * Raw response body; only its status check decides the task result.
	 */
	String resultstr;

	public UpdateAskSettingInfoTask(Context context,String times, String amount, String id,
			HttpController.AskSettingType type,UpdateAskSettingInfoTaskDelegator delegator) {
		this.context=context;
		this.type=type;
		this.times = times;
		this.amount = amount;
		this.id = id;
		this.delegator=delegator;
		switch (type) {
		case ONCE:
			askurl="http://app.doctorservice.example/app/ask/expert/config/O";
			break;
		case LONG:
			askurl="http://app.doctorservice.example/app/ask/expert/config/L";
			break;
		case FREE:
			askurl="http://app.doctorservice.example/app/ask/expert/config/F";
			break;
		}
	}

	@Override
	protected Boolean doInBackground(Void... parms) {
		HttpPost request=HttpController.makePostRequest(askurl);
		DataManager dm=DataManager.getInstance();
		String cookiestr=dm.getCookieStr(context);
		// A null or empty cookie means there is no session, so the task fails before any request
		// is sent and the delegator gets the failure callback.
		if(cookiestr!=null&&!cookiestr.equals("")){
			HttpController.addPostCookies(request, cookiestr);
		}else{
			return false;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("times", times));
		params.add(new BasicNameValuePair("amount", amount));
		params.add(new BasicNameValuePair("id", id));
		try {
			// UTF-8 form encoding lets non-ASCII values travel unchanged in the three string
			// fields.
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Blocking network call, which is why it runs in doInBackground rather than on the UI
		// thread.
		resultstr = HttpController.getMethodPostRequestResult(request);
		System.out.println("--task result=" + resultstr);
		boolean isResultStatusTrue=HttpController.checkStatus(resultstr);
		if (!isResultStatusTrue) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(result){
			delegator.onUpdateAskSettingInfoSuc();
		}else{
			delegator.onUpdateAskSettingInfoFai();
		}
	}

	
}
