/*
 * Collects nickname, phone, password and an optional avatar. On "next" it validates the phone and
 * password, then starts TelValidTask under a loading dialog. RegisterReceiver turns the TELNOTREG
 * or TELHASREG answer into a confirm dialog whose buttons come back to onClick. Confirming the SMS
 * starts RequestSmsTaskNew and a waiting dialog. toWriteSms then passes every field to
 * WriteSmsActivity, either when an RCVSMS broadcast brings the code or when the WAITSMSOVER
 * timeout fires.
 */
package com.gu.doctorclient.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.view.MyScollView;
import com.gu.appapplication.view.SizeChangeListener;
import com.gu.doctorclient.R;
import com.gu.doctorclient.register.task.RequestSmsTaskNew;
import com.gu.doctorclient.register.task.TelValidTask;
import com.gu.imagescan.PicChooseAndNoClipActivity;

/**
 * Sign-up, step 1: avatar, nickname, phone and password. A free number gets the code SMS and
 * goes on to WriteSmsActivity; a registered one is offered the login screen instead.
 */
public class RegisterActivity extends Activity implements View.OnClickListener,
		SizeChangeListener {

	/**
	 * Message codes for handler: SCROLLTOBOTTOM after the keyboard resizes the window, WAITSMSOVER
	 * when the SMS wait runs out.
	 */
	private static final int SCROLLTOBOTTOM = 1;
	private static final int WAITSMSOVER = 2;
	// how long the waiting dialog waits for the code SMS to be read
	private static final int WAITSMSTIME = 5000;
	private static final int REQUEST_PIC = 1;

	MyScollView sv;
	ImageView user_img_iv, clear_tel_iv, clear_pw_iv;
	EditText nickname_ed, tel_ed, pw_ed;
	TextView next;
	InputMethodManager inputMethodManager;
	/**
	 * The first height report is skipped, so only later changes scroll.
	 */
	boolean firsttime = true;
	RegisterReceiver receiver;
	Dialog loadingDia, confirmDia, waitSmsDia;
	/**
	 * tel is fixed when "next" passes validation and is reused by the confirm dialogs and
	 * toWriteSms. filepath stays null until an avatar is picked, and verifyCode stays null until
	 * an SMS broadcast brings one.
	 */
	String tel, filepath, verifyCode;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SCROLLTOBOTTOM) {
				// fullScroll can move focus, so the focused field is captured first and given
				// focus back afterwards.
				View focused = getCurrentFocus();
				sv.fullScroll(View.FOCUS_DOWN);
				if (focused != null) {
					focused.requestFocus();
				}
			} else if (msg.what == WAITSMSOVER) {
				toWriteSms();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_RESIZE shrinks the window when the keyboard opens, and that resize is what
		// reaches onHeightChange.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.register_layout);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		findViewById(R.id.arrow_back).setOnClickListener(this);
		sv = (MyScollView) findViewById(R.id.sv);
		sv.setSizeChangeListener(this);
		user_img_iv = (ImageView) findViewById(R.id.user_img_iv);
		user_img_iv.setOnClickListener(this);
		clear_tel_iv = (ImageView) findViewById(R.id.clear_tel_iv);
		clear_tel_iv.setOnClickListener(this);
		clear_pw_iv = (ImageView) findViewById(R.id.clear_pw_iv);
		clear_pw_iv.setOnClickListener(this);
		nickname_ed = (EditText) findViewById(R.id.nickname_ed);
		tel_ed = (EditText) findViewById(R.id.tel_ed);
		pw_ed = (EditText) findViewById(R.id.pw_ed);
		// Each FieldWatcher registers itself on its field in its constructor, so no reference is
		// kept here; the nickname has no clear icon.
		new FieldWatcher(nickname_ed, null);
		new FieldWatcher(tel_ed, clear_tel_iv);
		new FieldWatcher(pw_ed, clear_pw_iv);

		next = (TextView) findViewById(R.id.next_tv);
		next.setOnClickListener(this);
		refreshNext();

		receiver = new RegisterReceiver();
		IntentFilter filter = new IntentFilter(Constants.TELNOTREG);
		filter.addAction(Constants.TELHASREG);
		filter.addAction(Constants.RCVSMS);
		// Registered for the activity's whole life and unregistered in onDestroy.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending timeout so toWriteSms cannot run after the activity is gone.
		handler.removeMessages(WAITSMSOVER);
		unregisterReceiver(receiver);
		receiver = null;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.arrow_back) {
			finish();
		} else if (id == R.id.user_img_iv) {
			startActivityForResult(new Intent(getApplicationContext(),
					PicChooseAndNoClipActivity.class), REQUEST_PIC);
		} else if (id == R.id.clear_tel_iv) {
			tel_ed.setText("");
		} else if (id == R.id.clear_pw_iv) {
			pw_ed.setText("");
		} else if (id == R.id.next_tv) {
			inputMethodManager.hideSoftInputFromWindow(tel_ed.getWindowToken(), 0);
			tel = tel_ed.getText().toString();
			String pwError = checkPw(pw_ed.getText().toString());
			// The phone is checked before the password; only the first failure is shown, and focus
			// moves to that field.
			if (!tel.matches(Constants.TELPATTERN)) {
				Toast.makeText(getApplicationContext(), "手机号输入错误",
						Toast.LENGTH_SHORT).show();
				tel_ed.requestFocus();
			} else if (pwError != null) {
				Toast.makeText(getApplicationContext(), pwError,
						Toast.LENGTH_SHORT).show();
				pw_ed.requestFocus();
			} else {
				loadingDia = DialogController.createLoadingDialogHorizontal(
						this, "请稍后...", null);
				loadingDia.show();
				// answered by the TELLNOTREG / TELLHASREG broadcast
				new TelValidTask(getApplicationContext(), tel).execute();
			}
		} else if (id == R.id.register_tel_confirm_tv) {
			// Order matters: verifyCode is cleared and the waiting dialog is shown before the
			// timeout is queued. This keeps a code from an earlier attempt from being passed on,
			// and lets RegisterReceiver accept RCVSMS only while this dialog exists.
			confirmDia.dismiss();
			new RequestSmsTaskNew(getApplicationContext(), tel).execute();
			verifyCode = null;
			waitSmsDia = DialogController.createSMSTimerDialog(this, tel, null);
			waitSmsDia.show();
			handler.sendEmptyMessageDelayed(WAITSMSOVER, WAITSMSTIME);
		} else if (id == R.id.register_confirm_relogin_tv) {
			confirmDia.dismiss();
			// the login screen below takes the number
			((AppApplication) getApplication()).setpTel(tel);
			finish();
		} else if (id == R.id.register_tel_cancel_tv
				|| id == R.id.register_cancel_relogin_tv) {
			confirmDia.dismiss();
		}
	}

	/**
	 * Returns null for a valid password, otherwise the first error message found: edge spaces,
	 * then a length outside 7 to 12, then any char outside ASCII letters and digits. Example: "abc
	 * 1234" has 8 chars and no edge space, so it fails only the last check.
	 */
	private String checkPw(String pw) {
		if (pw.startsWith(" ") || pw.endsWith(" ")) {
			return Constants.PWCONTAINBLANKERROR;
		} else if (pw.length() < 7 || pw.length() > 12) {
			return Constants.PWSIZEERROR;
		} else if (!pw.matches("[0-9a-zA-Z]+")) {
			return Constants.PWCONTENTERROR;
		}
		return null;
	}

	private void refreshNext() {
		boolean filled = nickname_ed.length() > 0 && tel_ed.length() > 0
				&& pw_ed.length() > 0;
		// Background level 1 draws the enabled look; setClickable(false) keeps taps on "next" from
		// reaching onClick.
		next.getBackground().setLevel(filled ? 1 : 0);
		next.setClickable(filled);
	}

	private void toWriteSms() {
		// Runs at most once per wait. It cancels the timeout and nulls waitSmsDia, so whichever of
		// the SMS broadcast and the timeout comes later does nothing. verifyCode goes into the
		// extras as null when the timeout won.
		handler.removeMessages(WAITSMSOVER);
		waitSmsDia.dismiss();
		waitSmsDia = null;
		Intent intent = new Intent(getApplicationContext(), WriteSmsActivity.class);
		intent.putExtra("tel", tel);
		intent.putExtra("nickName", nickname_ed.getText().toString());
		intent.putExtra("pw", pw_ed.getText().toString());
		intent.putExtra("verifyCode", verifyCode);
		intent.putExtra("filepath", filepath);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PIC && resultCode == RESULT_OK) {
			// The picker returns the chosen image path in the "clippath" extra; the avatar changes
			// only when that file decodes.
			filepath = data.getStringExtra("clippath");
			Bitmap bm = ImageLoader.getInstance().decodeHeaderBitmap(filepath);
			if (bm != null) {
				user_img_iv.setImageBitmap(bm);
			}
		}
	}

	@Override
	public void onHeightChange(int size) {
		if (firsttime) {
			firsttime = false;
		} else if (size >= 200) {
			handler.sendEmptyMessage(SCROLLTOBOTTOM);
		}
	}

	/**
	 * Each answer is honored only while its dialog is open: RCVSMS needs waitSmsDia, and the
	 * registration answers need loadingDia. loadingDia is nulled on the first answer, so duplicate
	 * or late broadcasts are dropped.
	 */
	class RegisterReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Constants.RCVSMS)) {
				if (waitSmsDia != null) {
					verifyCode = intent.getStringExtra("verifyCode");
					toWriteSms();
				}
			} else if (loadingDia != null) {
				loadingDia.dismiss();
				loadingDia = null;
				// TELNOTREG offers to send the code SMS; the only other action, TELHASREG, offers
				// to go to login. Both dialogs are given this activity, whose onClick handles
				// their buttons.
				if (action.equals(Constants.TELNOTREG)) {
					confirmDia = DialogController.createConfirmSendSMSDialog(
							RegisterActivity.this, tel, RegisterActivity.this, null);
				} else {
					confirmDia = DialogController.createConfirmLoginDialog(
							RegisterActivity.this, tel, RegisterActivity.this, null);
				}
				confirmDia.show();
			}
		}
	}

	/**
	 * Frames a field while it has focus, shows its clear icon while it has text and enables
	 * "next" once every field is filled.
	 */
	class FieldWatcher implements TextWatcher, View.OnFocusChangeListener {

		private EditText ed;
		private ImageView clear_iv;

		FieldWatcher(EditText ed, ImageView clear_iv) {
			this.ed = ed;
			this.clear_iv = clear_iv;
			ed.addTextChangedListener(this);
			ed.setOnFocusChangeListener(this);
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			((View) ed.getParent()).getBackground().setLevel(hasFocus ? 1 : 0);
			showClear(hasFocus);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			refreshNext();
			showClear(ed.hasFocus());
		}

		private void showClear(boolean hasFocus) {
			// The icon shows only while the field has both focus and text.
			if (clear_iv != null) {
				clear_iv.setVisibility(hasFocus && ed.length() > 0 ? View.VISIBLE
						: View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
