/*
 * Asks the server in the background whether a phone number is already in use as an account. It
 * then broadcasts TELLNOTREG when the status check passes and TELLHASREG otherwise, so any
 * receiver registered for those actions learns the outcome.
 */
package com.gu.doctorclient.register.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;

import org.apache.http.client.methods.HttpGet;

public class TelValidTask extends AsyncTask<Void, Void, Boolean> {

	private String tel;
	private Context context;

	public TelValidTask(Context context, String tel) {
		this.context = context;
		this.tel = tel;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HttpGet request = HttpController
				.makeGetRequest("http://app.medportal.example/check?clientid=account&account="
						+ tel);
		String result = HttpController.getMethodGetRequestResult(request);
		System.out.println("tel task str result=" + result);
		return HttpController.checkStatus(result);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// 获得结果
		Intent intent;
		if (result) {
			// 手机号未注册，通知A界面
			intent = new Intent("TELLNOTREG");
		} else {
			// 用户已被注册，通知A界面用户被注册信息
			intent = new Intent("TELLHASREG");
		}
		// The task keeps no result; the broadcast action string sent through the given context is
		// the only output.
		context.sendBroadcast(intent);
		super.onPostExecute(result);
	}

}
