/*
 * Screen where the user enters the SMS verification code and completes registration. onCreate
 * reads the phone, nickname, password, optional prefilled code and file path from the launching
 * intent. It registers a receiver that fills the code field from "RCVSMS" broadcasts and starts a
 * countdown. A Timer thread posts messages to the main-thread handler, which updates the count
 * and, at zero, swaps the countdown for a resend link. The next button starts a RegistTask with
 * this activity as its delegate; success opens the doctor-info screen in a fresh task, and failure
 * shows the error.
 */
package com.gu.doctorclient.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVInstallation;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.view.MyScollView;
import com.gu.appapplication.view.SizeChangeListener;
import com.gu.doctorclient.R;
import com.gu.doctorclient.completeinfo.GoToCompleteDocInfoActivity;
import com.gu.doctorclient.login.task.GetNickNameTask;
import com.gu.doctorclient.register.task.RegistTask;
import com.gu.doctorclient.register.task.RequestSmsTaskNew;

import java.util.Timer;
import java.util.TimerTask;

public class WriteSmsActivity extends Activity implements View.OnClickListener, SizeChangeListener, RegistTask.RegistTaskDelegator {

	private ImageView arrow_back;
	MyScollView sv;
	EditText ed;
	TextView next;
	RelativeLayout write_sms_ed_layout;
	String tel, nickName, pw, verifyCode,filepath;
	/**
	 * Same value as Constants.RCVSMS; both the registered filter and SMSReceiver test against this
	 * one.
	 */
	private static final String RCVSMS = "RCVSMS";
	private static final int TIMEROVER = 2;
	private static final int BOUNCE = 1;
	private static final int FULLSCROLL = 4;
	private static final int RESEND = 3;
	/**
	 * Starting countdown value; with one tick per second the resend link appears after about a
	 * minute.
	 */
	private static final int PERIOD = 59;
	TextView resend_sms_tv;
	Timer t;
	/**
	 * Decremented only on the main thread inside the handler, but read by the Timer thread to
	 * decide between BOUNCE and TIMEROVER.
	 */
	int time;
	LinearLayout bounce_time_layout;
	TextView timetv, tel_tv;
	SMSReceiver receiver;

	/**
	 * Background of the next button: level 1 draws it as enabled and level 0 as disabled, in step
	 * with its clickable state.
	 */
	LevelListDrawable next_ld;

	Dialog dialog;
	
	
	
	/**
	 * Runs on the main thread, so Timer ticks and click events change views only through these
	 * messages.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == BOUNCE) {
				// Post-decrement shows the value before lowering it: right after initTimer shows
				// 59, the first tick shows 59 again and leaves time at 58.
				timetv.setText(String.valueOf(time--));
			} else if (msg.what == TIMEROVER) {
				// Only cancels the timer; t keeps its reference, and destroyTimer cancels it again
				// later, which has no further effect on a java.util.Timer.
				t.cancel();
				bounce_time_layout.setVisibility(View.GONE);
				resend_sms_tv.setVisibility(View.VISIBLE);
			} else if (msg.what == RESEND) {
				bounce_time_layout.setVisibility(View.VISIBLE);
				resend_sms_tv.setVisibility(View.GONE);
				// Cancelling first means at most one Timer is posting ticks after a resend.
				destroyTimer();
				initTimer();
				// 请求Server服务器进行短信重新发送操作
				String tel = WriteSmsActivity.this.tel;
				new RequestSmsTaskNew(WriteSmsActivity.this, tel).execute();
			} else if (msg.what == FULLSCROLL) {
				sv.fullScroll(View.FOCUS_DOWN);
			}
		};
	};

	/**
	 * Order matters: loadIntentData must run before verifyCode and tel are used below. changeTitle
	 * must bind next and next_ld before ed.setText fires the text watcher that uses them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_sms_layout);
		
		registerSMSReceiver();
		loadIntentData();
		changeTitle();
		
		
		

		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);

		sv = (MyScollView) findViewById(R.id.sv);
		sv.setSizeChangeListener(this);

		write_sms_ed_layout = (RelativeLayout) findViewById(R.id.write_sms_ed_layout);
		
		ed = (EditText) findViewById(R.id.verifycode_ed);
		ed.setOnFocusChangeListener(new SMSFocusChangeListener());
		ed.addTextChangedListener(new EditChange());
		// A prefilled code triggers EditChange, so the next button starts out enabled.
		if (verifyCode != null && !verifyCode.equals("")) {
			ed.setText(verifyCode);
		}
		

		resend_sms_tv = (TextView) findViewById(R.id.resendsms_tv);
		resend_sms_tv.setText(Html.fromHtml("<u>没有收到验证码？</u>"));
		resend_sms_tv.setOnClickListener(this);

		bounce_time_layout = (LinearLayout) findViewById(R.id.bounce_time_layout);

		tel_tv = (TextView) findViewById(R.id.tel_tv);
		tel_tv.setText(tel);

		initTimer();
		initKeyboard();
	}

	/**
	 * Besides setting the title text, binds the next button; its background must be a
	 * LevelListDrawable or the cast throws.
	 */
	private void changeTitle() {
		TextView tv = (TextView) findViewById(R.id.textView1);
		next = (TextView) findViewById(R.id.regist_next_tv);
		next.setOnClickListener(this);
		next_ld = (LevelListDrawable) next.getBackground();
		tv.setText("填写验证码");
	}

	private void loadIntentData() {
		tel = getIntent().getStringExtra("tel");
		nickName = getIntent().getStringExtra("nickName");
		pw = getIntent().getStringExtra("pw");
		verifyCode = getIntent().getStringExtra("verifyCode");
		filepath = getIntent().getStringExtra("filepath");
	}

	private void registerSMSReceiver() {
		receiver = new SMSReceiver();
		IntentFilter filter = new IntentFilter(RCVSMS);
		registerReceiver(receiver, filter);
	}
	
	/**
	 * Must pair with the registerReceiver in onCreate; unregistering a receiver that is not
	 * registered throws IllegalArgumentException.
	 */
	private void unregisterSMSReceiver(){
		unregisterReceiver(receiver);
		receiver = null;
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * Stops the timer before clearing the handler so no new ticks are scheduled, then drops the
	 * SMS receiver.
	 */
	@Override
	protected void onDestroy() {
		destroyTimer();
		handler = null;
		unregisterSMSReceiver();
		super.onDestroy();
	}

	

	/**
	 * The resend branch posts BOUNCE then RESEND to the same queue. They run in that order, and
	 * the count BOUNCE shows is replaced when RESEND calls initTimer and resets time to 59.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.resendsms_tv) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.wait_sms), Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessage(BOUNCE);
			handler.sendEmptyMessage(RESEND); // 发送请求重新发送消息的请求
		} else if (v.getId() == R.id.regist_next_tv) {
			dialog = DialogController.createLoadingDialogHorizontal(this, "注册中", bounce_time_layout);
			dialog.show();
			// The push installation id is sent along with the registration so the account can be
			// linked to this device's installation.
			String installtionId = AVInstallation.getCurrentInstallation().getInstallationId();
			System.out.println("installtionId=" + installtionId);
			// The code is read from the field at tap time; this activity is the delegate that
			// receives onRegistTaskSuc or onRegistTaskFai.
			new RegistTask(getApplicationContext(), nickName, tel, pw, ed.getText().toString(),filepath,installtionId,this).execute();
		} else if (v.getId() == R.id.arrow_back) {
			this.finish();
		}
	}
	
		

	/**
	 * 按键验证函数，当不满足验证条件时，禁用下一步按钮
	 */
	private void changeNextBtnClickable(boolean enable) {
		next.setClickable(enable);
	}

	/**
	 * Also resets the count on screen; the first tick fires after 1000 ms and then every 1000 ms
	 * on the Timer's own thread.
	 */
	private void initTimer() {
		time = PERIOD;
		timetv = (TextView) findViewById(R.id.time_tv);
		timetv.setText(String.valueOf(time));
		t = new Timer();
		t.schedule(new BounceTimeTask(), 1000, 1000);
	}
	
	
	private void destroyTimer(){
		if(t != null){
			t.cancel();
			t = null;
		}
	}

	private void initKeyboard() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Touches no views because it runs off the main thread; it only posts BOUNCE while time is
	 * non-zero and TIMEROVER once it reaches zero.
	 */
	class BounceTimeTask extends TimerTask {
		public void run() {
			if (time != 0) {
				handler.sendEmptyMessage(BOUNCE);
			} else {
				handler.sendEmptyMessage(TIMEROVER);
			}
		}
	}

	class SMSReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Filling the field fires EditChange, so a code received by broadcast enables the next
			// button without typing.
			if (intent.getAction().equals(RCVSMS)) {
				ed.setText(intent.getStringExtra("verifyCode"));
			}
		}
	}

	
	class EditChange implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		/**
		 * Reads the field rather than s; both hold the new text. The level check keeps repeat
		 * keystrokes, such as "12" becoming "123", from re-enabling an already enabled button.
		 * Clearing the field disables it and restores the hint.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String str = ed.getText().toString();
			if (str != null && !str.equals("")) {
				if (next_ld.getLevel() != 1) { // 防止在长度由2变都3时都是把下一步设置为true
					next_ld.setLevel(1);
					changeNextBtnClickable(true);
				}
			} else if (str.equals("")) {
				next_ld.setLevel(0);
				changeNextBtnClickable(false);
				ed.setHint("请输入验证码");
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	class SMSFocusChangeListener implements View.OnFocusChangeListener {

		/**
		 * Gaining focus clears the hint and highlights the field's background at level 1; losing
		 * focus returns it to level 0.
		 */
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				ed.setHint(""); // 获得焦点清除hint
				write_sms_ed_layout.getBackground().setLevel(1);
			} else {
				write_sms_ed_layout.getBackground().setLevel(0);
			}
		}

	}

	/**
	 * Only height changes larger than 200 scroll the view to the bottom, through the handler;
	 * smaller changes are ignored.
	 */
	@Override
	public void onHeightChange(int size) {
		if (size > 200) {
			System.out.println("size=" + size);
			handler.sendEmptyMessage(FULLSCROLL);
		}
	}

	/**
	 * CLEAR_TASK together with NEW_TASK empties the current task, so back does not return to the
	 * registration screens; the nickname fetch runs in the background.
	 */
	@Override
	public void onRegistTaskSuc() {
		//注册完毕后获取昵称
		new GetNickNameTask(getApplicationContext()).execute();
		dialog.dismiss();
		Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
		//进入完善医生信息界面
		Intent intent3 = new Intent(getApplicationContext(),GoToCompleteDocInfoActivity.class);
		intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
		  | Intent.FLAG_ACTIVITY_NEW_TASK);
		 startActivity(intent3);
	}

	/**
	 * Dismisses the loading dialog and shows the server's error text; the screen stays open so the
	 * code can be corrected and submitted again.
	 */
	@Override
	public void onRegistTaskFai(String errorstr) {
		dialog.dismiss();
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT).show();
	}

}
