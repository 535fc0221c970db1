/*
 * Sends the account, password and domain to the logon endpoint off the UI thread, then turns the
 * raw response into a success or failure callback. Only the constructor arguments are used; the
 * execute parameters are ignored.
 */
package com.gu.doctorclient.login.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.gu.appapplication.controller.HttpController;

public class LoginTask extends AsyncTask<String[], Void, String> {

	 public interface LoginTaskDelegator {
	  
	  public void onLoginSuc();

	  public void onLoginFai(String reason);

	 }

	 private LoginTaskDelegator delegator;
	 private String account;
	 private String password;
	 private String domain;
	 private Context context;

	 public LoginTask(Context context, String account, String pwd,
	   String domain, LoginTaskDelegator delegator) {
	  this.account = account;
	  this.password = pwd;
	  this.domain = domain;
	  this.context = context;
	  this.delegator = delegator;
	 }

	 @Override
	 protected String doInBackground(String[]... params) {
	  return HttpController.login(context, "http://app.clinic.example/logon",
	    account, password, domain);
	 }

	 @Override
	 protected void onPostExecute(String result) {
	  super.onPostExecute(result);
	  Log.e("LoginTask", "result="+result);
	  // A null result is reported with a fixed network-error message instead of a message from the
	  // server.
	  if (result == null) {
	   delegator.onLoginFai("网络错误");
	  } else {
	   if (HttpController.checkStatus(result)) {
	    // login success
	    delegator.onLoginSuc();
	   } else {
	    // When the status check fails, the server's own message text is passed on as the reason.
	    delegator.onLoginFai(HttpController.getMessage(result));
	   }
	  }
	 }
}
