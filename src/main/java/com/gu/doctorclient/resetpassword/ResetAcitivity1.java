/*
 * First step of a password reset: the user enters a phone number and an SMS code, and the next
 * button sends both to ResetPwCheckTask, which opens ResetAcitivity2 on success. The get-code
 * button checks the number locally, then remotely through TelValidNewTask, and only on success
 * does startGetSMSTask start a 60-second countdown and request the SMS. The countdown Timer posts
 * messages to a handler that updates the views. A receiver registered in onCreate and unregistered
 * in onDestroy fills in a received code while the screen is resumed, and text watchers enable next
 * only while both fields are non-empty.
 */
package com.gu.doctorclient.resetpassword;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.AnimationController;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.view.MyScollView;
import com.gu.appapplication.view.SizeChangeListener;
import com.gu.doctorclient.R;
import com.gu.doctorclient.register.task.RequestSmsTaskNew;
import com.gu.doctorclient.resetpassword.task.ResetPwCheckTask;
import com.gu.doctorclient.resetpassword.task.TelValidNewTask;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.drakeet.materialdialog.MaterialDialog;

public class ResetAcitivity1 extends Activity implements SizeChangeListener,
		View.OnClickListener, ResetPwCheckTask.ResetPwCheckDelegator,
		TelValidNewTask.TelValidTaskDelegator {

	/**
	 * Handler message codes: SCROLLTOBOTTOM after the keyboard opens, BOUNCETIEM once per
	 * countdown second.
	 */
	private static final int SCROLLTOBOTTOM = 1;
	private static final int BOUNCETIEM = 2;
	ImageView back_iv;

	SMSReceiver receiver;
	MyScollView sv;
	/**
	 * Set by the touch listeners so the scroll handler knows which field to refocus; after any
	 * touch on either field exactly one of them is true.
	 */
	boolean tel_ed_touched = false;
	boolean verifycode_ed_touched = false;

	TextView next;
	EditText tel_ed;
	EditText verifycode_ed;
	LinearLayout tel_ed_layout;
	RelativeLayout verifycode_ed_layout;
	/**
	 * Kept by the two text watchers; next is made clickable only when both flags are false.
	 */
	boolean verifycode_ed_empty = true;
	boolean tel_ed_empty = true;
	InputMethodManager inputMethodManager;

	TextView get_verifycode_tv;
	LinearLayout bounce_time_layout;
	/**
	 * Makes onHeightChange ignore the first size callback it receives.
	 */
	boolean firsttime = true;
	Dialog progressDialog;
	Timer timer;
	/**
	 * Seconds left before a new code can be requested; 60 is restored at every reset.
	 */
	int time = 60;
	TextView time_tv;
	ImageView clear_tel_iv;
	ImageView clear_verifycode_iv;
	/**
	 * True between onResume and onPause; the SMS receiver acts only while it is set.
	 */
	boolean onResume;

	private Dialog loadingDia;
	private MaterialDialog mMaterialDialog;

	/**
	 * Built when the activity is constructed on the main thread, so messages posted from the
	 * timer's thread are handled where views may be changed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SCROLLTOBOTTOM) {
				sv.fullScroll(View.FOCUS_DOWN);
				if (tel_ed_touched) {
					tel_ed.requestFocus();
				} else if (verifycode_ed_touched) {
					verifycode_ed.requestFocus();
				}
			}
			if (msg.what == BOUNCETIEM) {
				// The first tick fires at once, so 60 becomes 59 right away; tick n shows 60 - n,
				// 0 appears at tick 60 and the reset happens at tick 61, when time reaches -1.
				time--;
				if (time != -1) {
					System.out.println("更新时间");
					time_tv.setText(String.valueOf(time));
				} else {
					// timer is created only in startGetSMSTask, so it can still be null here.
					if (timer != null) {
						timer.cancel();
					}
					time = 60;
					time_tv.setText("60");
					// Across this class, background level 1 marks a clickable button and level 0
					// an unclickable one.
					get_verifycode_tv.getBackground().setLevel(1);
					get_verifycode_tv.setText("获取");
					get_verifycode_tv.setClickable(true);

					verifycode_ed.setFocusableInTouchMode(true);
					verifycode_ed.setFocusable(true);
					verifycode_ed.setHint("填写短信验证码");

					tel_ed.setFocusableInTouchMode(true);
					tel_ed.setFocusable(true);

					bounce_time_layout.setVisibility(View.INVISIBLE);
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initKeyboard();
		// Registered once per instance here and paired with the unregister in onDestroy.
		initReceiver();
		setContentView(R.layout.reset_pw_layout1);

		clear_tel_iv = (ImageView) findViewById(R.id.clear_tel_iv);
		clear_verifycode_iv = (ImageView) findViewById(R.id.clear_verifycode_iv);
		clear_tel_iv.setOnClickListener(this);
		clear_verifycode_iv.setOnClickListener(this);

		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		back_iv = (ImageView) findViewById(R.id.arrow_back);
		back_iv.setOnClickListener(this);

		sv = (MyScollView) findViewById(R.id.reset_sv);
		sv.setSizeChangeListener(this);
		time_tv = (TextView) findViewById(R.id.time_tv);
		bounce_time_layout = (LinearLayout) findViewById(R.id.bounce_time_layout);
		next = (TextView) findViewById(R.id.next_tv);
		next.setOnClickListener(this);
		tel_ed = (EditText) findViewById(R.id.tel_ed);
		verifycode_ed = (EditText) findViewById(R.id.verifycode_ed);
		tel_ed_layout = (LinearLayout) findViewById(R.id.tel_ed_layout);
		verifycode_ed_layout = (RelativeLayout) findViewById(R.id.verifycode_ed_layout);
		get_verifycode_tv = (TextView) findViewById(R.id.get_verifycode_tv);
		get_verifycode_tv.setOnClickListener(this);
		// The get-code button starts out clickable, so it is given the enabled look.
		get_verifycode_tv.getBackground().setLevel(1);

		tel_ed.setOnFocusChangeListener(new TelEdFocusChangeListener());
		verifycode_ed
				.setOnFocusChangeListener(new VerifyCodeEdFocusChangeListener());
		tel_ed.addTextChangedListener(new TelTextWatcher());
		verifycode_ed.addTextChangedListener(new VerifyCodeTextWatcher());
		tel_ed.setOnTouchListener(new TelOnTouchListener());
		verifycode_ed.setOnTouchListener(new VerifyCodeOnTouchListener());

		// Builds the reusable failure dialog before any phone check can call onTelValidTaskFai.
		initDialog();

	}

	@Override
	protected void onResume() {
		super.onResume();
		onResume = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		onResume = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with initReceiver in onCreate; Android throws if a receiver that is not registered
		// is unregistered.
		unRegisterReceiver();
		System.out.println("resetact1 destroy!------------");
	}

	@Override
	public void onHeightChange(int size) {
		// Skips the first callback; after that only a size of 200 or more scrolls to the bottom,
		// so 450 scrolls and 120 or -300 do not.
		if (firsttime) {
			firsttime = false;
		} else {
			if (size > -200) {
				if (size >= 200) {
					System.out.println("键盘弹出！");
					handler.sendEmptyMessage(SCROLLTOBOTTOM);
				}
			}
		}
	}

	private void initKeyboard() {
		// 键盘挤压页面
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Counts matches with find(); because the pattern is anchored at both ends it matches the
	 * whole input at most once, so this is a full-match test: 13812345678 gives one match and a
	 * 10-digit number gives none.
	 */
	private boolean isValidTel(String tel) {
		Pattern pattern = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$");
		Matcher matcher = pattern.matcher(tel);
		int i = 0;
		while (matcher.find()) {
			i++;
		}
		if (i != 1) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.arrow_back) {
			finish();
		} else if (v.getId() == R.id.next_tv) {
			// A new dialog is made on every tap and kept in the field so either check callback can
			// dismiss it; next is clickable only when both fields are non-empty.
			progressDialog = DialogController.createLoadingDialogHorizontal(
					ResetAcitivity1.this, "检测中", bounce_time_layout);
			progressDialog.show();
			new ResetPwCheckTask(getApplicationContext(), tel_ed.getText()
					.toString(), verifycode_ed.getText().toString(), this)
					.execute();
		} else if (v.getId() == R.id.get_verifycode_tv) {
			closeKeyboard();
			if (checkTelIsValid()) {
				// The button is locked until the remote check fails, the countdown ends or a code
				// arrives, so a second tap cannot start a parallel check.
				v.setClickable(false);
				v.getBackground().setLevel(0);
				// Created lazily once and reused, unlike progressDialog.
				if (loadingDia == null) {
					loadingDia = DialogController.createLoadingDialogHorizontal(
							this, "请稍后...", null);
				}
				loadingDia.show();
				new TelValidNewTask(getApplicationContext(),
						tel_ed.getText().toString(), this).execute();
			}
		} else if (v.getId() == R.id.clear_tel_iv) {
			tel_ed.setText("");
		} else if (v.getId() == R.id.clear_verifycode_iv) {
			verifycode_ed.setText("");
		}
	}

	/**
	 * For an empty field and for a malformed number it shows different toasts, and in both cases
	 * it moves focus to the phone field.
	 */
	private boolean checkTelIsValid() {
		boolean valid = false;
		if (!isValidTel(tel_ed.getText().toString())) {
			if (tel_ed.getText() == null
					|| tel_ed.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "请先输入手机号",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "手机号输入错误",
						Toast.LENGTH_SHORT).show();
			}
			tel_ed.requestFocus();
		} else {
			valid = true;
		}
		return valid;
	}

	private void initReceiver() {
		receiver = new SMSReceiver();
		IntentFilter filter = new IntentFilter(Constants.RCVSMS);
		registerReceiver(receiver, filter);
	}

	private void unRegisterReceiver() {
		unregisterReceiver(receiver);
		receiver = null;
	}

	public void closeKeyboard() {
		inputMethodManager.hideSoftInputFromWindow(tel_ed.getWindowToken(), 0);
	}

	@Override
	public void onGetResetPwCheckSuc() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		Intent intent = new Intent(getApplicationContext(),
				ResetAcitivity2.class);
		// The phone number is passed on under the key account; this screen stays on the back
		// stack.
		intent.putExtra("account", tel_ed.getText().toString());
		startActivity(intent);
	}

	@Override
	public void onGetResetPwCheckFai(String errorstr) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Reached only from onTelValidTaskSuc; it locks the phone field, clears the code field, starts
	 * the countdown and then requests the SMS, while the button stays unclickable.
	 */
	private void startGetSMSTask(View v) {
		closeKeyboard();
		((TextView) v).setText("获取中");
		bounce_time_layout.setVisibility(View.VISIBLE);
		verifycode_ed.setText("");
		verifycode_ed.setHint("正在获取...");

		tel_ed.setFocusable(false);

		timer = new Timer();
		// Zero delay makes the first tick immediate, and later ticks follow each second.
		timer.schedule(new BounceTimerTask(), 0, 1000);

		new RequestSmsTaskNew(getApplicationContext(), tel_ed.getText()
				.toString()).execute();
	}

	/**
	 * Runs on the Timer's own thread and only posts a message, so every view change happens in the
	 * handler.
	 */
	class BounceTimerTask extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(BOUNCETIEM);
		}
	}

	class SMSReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Codes that arrive while the screen is paused are dropped; otherwise the countdown is
			// reset as at its natural end, the field is animated and both fields are unlocked.
			if (intent.getAction().equals(Constants.RCVSMS) && onResume) {
				verifycode_ed.setText(intent.getStringExtra("verifyCode"));
				if (timer != null) {
					timer.cancel();
				}
				time = 60;
				time_tv.setText("60");
				bounce_time_layout.setVisibility(View.INVISIBLE);

				get_verifycode_tv.setClickable(true);
				get_verifycode_tv.getBackground().setLevel(1);
				get_verifycode_tv.setText("获取");
				AnimationController.addScaleAnimationFromBigToSmall(verifycode_ed);

				verifycode_ed.setFocusableInTouchMode(true);
				verifycode_ed.setFocusable(true);

				tel_ed.setFocusableInTouchMode(true);
				tel_ed.setFocusable(true);

				verifycode_ed.setHint("填写短信验证码");
			}
		}

	}

	class TelEdFocusChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Level 1 highlights the focused field's frame, and the clear icon shows only while
			// the field is focused and non-empty.
			if (hasFocus) {
				tel_ed_layout.getBackground().setLevel(1);
				if (!tel_ed.getText().toString().equals("")) {
					clear_tel_iv.setVisibility(View.VISIBLE);
				}
			} else {
				tel_ed_layout.getBackground().setLevel(0);
				clear_tel_iv.setVisibility(View.GONE);
			}
		}

	}

	class VerifyCodeEdFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				verifycode_ed_layout.getBackground().setLevel(1);
				if (!verifycode_ed.getText().toString().equals("")) {
					clear_verifycode_iv.setVisibility(View.VISIBLE);
				}
			} else {
				verifycode_ed_layout.getBackground().setLevel(0);
				clear_verifycode_iv.setVisibility(View.GONE);
			}
		}

	}

	class TelTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Reads the field instead of s and records emptiness for the other watcher; clearing
			// either field disables next, while filling one enables next only if the other is
			// already filled.
			if (tel_ed.getText().toString().equals("")) {
				tel_ed_empty = true;
				next.getBackground().setLevel(0);
				next.setClickable(false);

				clear_tel_iv.setVisibility(View.GONE);
			} else {
				tel_ed_empty = false;
				if (!verifycode_ed_empty) {
					// 电话和验证码都填写完毕才可以进行下一步
					next.getBackground().setLevel(1);
					next.setClickable(true);
				}
				clear_tel_iv.setVisibility(View.VISIBLE);
			}
		}

	}

	class VerifyCodeTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (verifycode_ed.getText().toString().equals("")) {
				verifycode_ed_empty = true;
				next.getBackground().setLevel(0);
				next.setClickable(false);

				clear_verifycode_iv.setVisibility(View.GONE);
			} else {
				verifycode_ed_empty = false;
				if (!tel_ed_empty) {
					// 电话和验证码都填写完毕才可以进行下一步
					next.getBackground().setLevel(1);
					next.setClickable(true);
				}

				clear_verifycode_iv.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	public void onTelValidTaskSuc() {
		if (loadingDia != null) {
			loadingDia.dismiss();
		}
		// Only the dialog is dismissed; the button stays locked through the countdown that starts
		// here.
		startGetSMSTask(get_verifycode_tv);
	}

	@Override
	public void onTelValidTaskFai(String errorstr) {
		if (loadingDia != null) {
			loadingDia.dismiss();
		}
		// Restores the clickable look so the user can retry after reading the message.
		if (get_verifycode_tv != null) {
			get_verifycode_tv.setClickable(true);
			get_verifycode_tv.getBackground().setLevel(1);
		}
		if (!isFinishing()) {// 已按返回时不能再弹窗
			mMaterialDialog.setMessage(errorstr);
			mMaterialDialog.show();
		}
	}

	private void initDialog() {
		// The single button just dismisses, and a touch outside also closes the dialog.
		mMaterialDialog = new MaterialDialog(this).setPositiveButton("知道了",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMaterialDialog.dismiss();
					}
				}).setCanceledOnTouchOutside(true);
	}

	class TelOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false lets the EditText handle the touch as usual; these flags only record
			// the last field touched.
			tel_ed_touched = true;
			verifycode_ed_touched = false;
			return false;
		}
	}

	class VerifyCodeOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			tel_ed_touched = false;
			verifycode_ed_touched = true;
			return false;
		}
	}
}
