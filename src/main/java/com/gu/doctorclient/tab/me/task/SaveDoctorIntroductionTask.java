/*
 * Sends the doctor's resume text and disease text to the profile update endpoint with the session
 * cookie, then sorts the response text into success or one of three error messages. No response
 * gives the network message, a body containing "status":false gives the server message, and a body
 * containing "status":true is success. A body with neither gives the unknown-error message, and
 * the outcome reaches the delegator on the main thread unless the delegator is null.
 */
package com.gu.doctorclient.tab.me.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

public class SaveDoctorIntroductionTask extends AsyncTask<Void, Void, Boolean> {

	public interface SaveDoctorIntroductionDelegator {
		void onSaveDoctorIntroductionSuc();

		void onSaveDoctorIntroductionFai(String error);
	}

	private SaveDoctorIntroductionDelegator delegator;
	private Context context;

	public SaveDoctorIntroductionTask(Context _context, String _resume, String _diseasestext,
			SaveDoctorIntroductionDelegator _delegator) {
		context = _context;
		resume = _resume;
		diseasestext = _diseasestext;
		delegator = _delegator;
	}

	private String diseasestext;
	private String resume;
	private String resultstr;
	private String errorstr;

	@Override
	protected Boolean doInBackground(Void... params) {
		String _cookiestr = DataManager.getInstance().getCookieStr(context);
		resultstr = HttpController.saveDoctorIntroduction("http://app.clinic.example/my/profile/update/resume", resume,
				diseasestext, _cookiestr);
		if (resultstr == null) {
			errorstr = "网络错误";
			return false;
		} else {
			// The false status is checked before the true one, so a body that contains both
			// substrings counts as failure.
			if (resultstr.indexOf("\"status\":false") != -1) {
				errorstr = "服务端错误";
				return false;
			} else if (resultstr.indexOf("\"status\":true") != -1) {
				return true;
			} else {
				errorstr = "未知错误";
				return false;
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result && delegator != null) {
			delegator.onSaveDoctorIntroductionSuc();
		} else if (!result && delegator != null) {
			delegator.onSaveDoctorIntroductionFai(errorstr);
		}
		// The delegator is dropped after its single callback.
		delegator = null;
	}
}
