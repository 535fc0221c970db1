/*
 * Loads a doctor's introduction for the given id with the session cookie, maps the JSON body onto
 * DoctorIntroductionJsonBean with Gson, and on the main thread reports either the bean or an error
 * message. doInBackground picks one of three messages depending on which step failed: no response,
 * a body reporting a false status, or a body that Gson cannot map or maps to null. Neither
 * callback runs when the delegator is null.
 */
package com.gu.doctorclient.tab.me.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.jsonbean.DoctorIntroductionJsonBean;

public class GetDoctorIntroductionTask extends AsyncTask<Void, Void, Boolean> {

	public interface GetDoctorIntroductionDelegator {
		void onGetDoctorIntroductionSuc(DoctorIntroductionJsonBean result);

		void onGetDoctorIntroductionFai(String errorstr);
	}

	private GetDoctorIntroductionDelegator delegator;
	private Context context;

	public GetDoctorIntroductionTask(Context _context, String _id, GetDoctorIntroductionDelegator _delegator) {
		delegator = _delegator;
		context = _context;
		id = _id;
	}

	private String id;
	private String resultstr;
	private String errorstr;
	private DoctorIntroductionJsonBean bean;

	@Override
	protected Boolean doInBackground(Void... params) {
		String _cookiestr = DataManager.getInstance().getCookieStr(context);
		resultstr = HttpController.getStringContent(context, "http://app.clinic.example/my/profile/resume/" + id,
				_cookiestr);
		System.out.println("result=" + resultstr);
		if (resultstr == null) {
			errorstr = "网络错误";
			return false;
		}
		else {
			// The status test is a plain substring search that matches only the exact text
			// "status":false with no space after the colon; every other body goes on to Gson.
			if (resultstr.indexOf("\"status\":false") != -1) {
				errorstr = "服务端错误";
				return false;
			} else {
				Gson _gson = new Gson();
				try {
					bean = _gson.fromJson(resultstr, DoctorIntroductionJsonBean.class);
				} catch (JsonParseException e) {
					// A malformed body is handled like a null result, so both end in the
					// parse-error message.
					bean = null;
				}

				if (bean == null) {
					errorstr = "解析错误";
					return false;
				} else {
					return true;
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result && delegator != null) {
			delegator.onGetDoctorIntroductionSuc(bean);
		} else if (!result && delegator != null) {
			delegator.onGetDoctorIntroductionFai(errorstr);
		}
		delegator = null;
	}
}
