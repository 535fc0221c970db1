/*
 * Asks the server in the background to send an SMS verification code to the given phone number.
 * When the response's status check does not pass, it shows a short retry toast; success is silent.
 */
package com.gu.doctorclient.register.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.gu.appapplication.controller.HttpController;

import org.apache.http.client.methods.HttpGet;

public class RequestSmsTaskNew extends AsyncTask<String[], Void, Boolean> {

	String tel;
	Context context;
	String result;

	public RequestSmsTaskNew(Context context, String tel) {
		this.context = context;
		this.tel = tel;
	}

	@Override
	protected Boolean doInBackground(String[]... params) {
		HttpGet request = HttpController
				.makeGetRequest("http://app.medportal.example/sendsmsverifycode/"
						+ tel);
		// 请求，获得的result可能为空
		result = HttpController.getMethodGetRequestResult(request);
		Log.i("RequestSmsTaskNew", "------得到的结果=" + result);
		// 检查状态看请求是否成功
		return HttpController.checkStatus(result);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// Boolean.TRUE.equals treats a null result as failure without an unboxing error.
		if (!Boolean.TRUE.equals(result)) {
			Toast.makeText(context, "验证码发送失败，请重试", Toast.LENGTH_SHORT).show();
		}
	}
}
