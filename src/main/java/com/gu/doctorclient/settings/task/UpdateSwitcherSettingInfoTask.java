/*
 * Turns the master switch of one ask-service type on or off on the server. The constructor maps
 * the AskSettingType to a one-letter serviceType code and fixes a single endpoint. doInBackground
 * builds a UTF-8 form of serviceType and flag, attaches the saved session cookie and posts it.
 * Unlike UpdateAskSettingInfoTask, the type travels in the form body rather than in the URL path.
 * onPostExecute notifies the delegator at most once and then drops it.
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

/**
 * 更新总控开关
 */
public class UpdateSwitcherSettingInfoTask extends AsyncTask<Void, Void, Boolean> {
	public interface UpdateSwitcherSettingInfoTaskDelegator {
		public void onUpdateSwitcherSettingInfoSuc();

		public void onUpdateSwitcherSettingInfoFai();
	}

	private Context context;
	UpdateSwitcherSettingInfoTaskDelegator delegator;
	public TextView tv;
	String askurl;
	/**
	 * Passed through unchanged as the flag form field.
	 */
	String flag;
	String resultstr;
	/**
	 * One-letter code O, L or F, chosen by the constructor switch and sent as serviceType.
	 */
	String type;

	public UpdateSwitcherSettingInfoTask(Context context, String flag, HttpController.AskSettingType askSettingType,
			UpdateSwitcherSettingInfoTaskDelegator delegator) {
		this.context = context;
		this.flag = flag;
		this.delegator = delegator;
		askurl = "http://app.doctorservice.example/app/ask/expert/config/show";

		switch (askSettingType) {
			case ONCE:
				type="O";
				break;
			case LONG:
				type="L";
				break;
			case FREE:
				type="F";
				break;
		}
	}

	@Override
	protected Boolean doInBackground(Void... parms) {
		System.out.println("update url="+askurl);
		HttpPost request = HttpController.makePostRequest(askurl);
		// The form is built before the cookie check, but a missing cookie still returns false
		// before the request goes out.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("serviceType", type));
		params.add(new BasicNameValuePair("flag",flag));
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		DataManager dm = DataManager.getInstance();
		String cookiestr = dm.getCookieStr(context);
		// A null or empty cookie means no session, so the task reports failure without contacting
		// the server.
		if (cookiestr != null && !cookiestr.equals("")) {
			HttpController.addPostCookies(request, cookiestr);
		} else {
			return false;
		}
		resultstr = HttpController.getMethodPostRequestResult(request);
		System.out.println("GET ask setting task result=" + resultstr);
		// The server's status in the response body, not the HTTP call itself, decides success.
		if (!HttpController.checkStatus(resultstr)) {
			return false;
		} else {
			return true;
		}

	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// The null check plus clearing means at most one callback per task, and no callback at all
		// if no delegator was given.
		if (result) {
			if (delegator != null) {
				delegator.onUpdateSwitcherSettingInfoSuc();
				delegator = null;
			}

		} else {
			if (delegator != null) {
				delegator.onUpdateSwitcherSettingInfoFai();
				delegator = null;
			}
		}
	}
}
