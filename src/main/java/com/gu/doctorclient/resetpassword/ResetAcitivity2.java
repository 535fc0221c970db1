/*
 * Reads the account from the "account" extra and checks the new password locally with the same
 * three rules, in the same order, as sign-up. It then sends both entries to Constants.RESTPWURL on
 * a background ResetPwTask under a progress dialog. On success the number is handed to the
 * application and the login screen comes back; on failure a toast shows the error.
 */
package com.gu.doctorclient.resetpassword;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.HttpController;
import com.gu.doctorclient.R;
import com.gu.doctorclient.login.LoginActivity;

/**
 * Reset password, step 2: the new password, twice, for the checked account; then back to login.
 */
public class ResetAcitivity2 extends Activity implements View.OnClickListener {

	private String account;
	private EditText pw_ed, repw_ed;
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_pw_layout2);
		account = getIntent().getStringExtra("account");
		findViewById(R.id.arrow_back).setOnClickListener(this);
		findViewById(R.id.reset_confirm_tv).setOnClickListener(this);
		pw_ed = (EditText) findViewById(R.id.pw_ed);
		repw_ed = (EditText) findViewById(R.id.repw_ed);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.arrow_back) {
			finish();
		} else if (v.getId() == R.id.reset_confirm_tv) {
			String pw = pw_ed.getText().toString();
			// Only the first entry is checked here; error stays null when it passes.
			String error = null;
			if (pw.startsWith(" ") || pw.endsWith(" ")) {
				error = Constants.PWCONTAINBLANKERROR;
			} else if (pw.length() < 7 || pw.length() > 12) {
				error = Constants.PWSIZEERROR;
			} else if (!pw.matches("[0-9a-zA-Z]+")) {
				error = Constants.PWCONTENTERROR;
			}
			if (error != null) {
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT)
						.show();
				pw_ed.requestFocus();
			} else {
				progressDialog = DialogController.createLoadingDialogHorizontal(
						this, "提交中", null);
				progressDialog.show();
				// the server compares the two passwords
				new ResetPwTask().execute(pw, repw_ed.getText().toString());
			}
		}
	}

	class ResetPwTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the new password and params[1] the repeated one, in the order execute
			// was given them.
			return HttpController.resetPw(getApplicationContext(),
					Constants.RESTPWURL, account, params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			if (HttpController.checkStatus(result)) {
				Toast.makeText(getApplicationContext(), "密码重置成功",
						Toast.LENGTH_SHORT).show();
				// the login screen takes the number
				((AppApplication) getApplication()).setpTel(account);
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in the back stack and
				// closes the activities above it, instead of stacking a new login screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			} else {
				// A null result means no response and shows a network error; otherwise the
				// server's message is shown.
				Toast.makeText(getApplicationContext(),
						result == null ? "网络错误" : HttpController.getMessage(result),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
