/*
 * Drives the login screen: it checks the two text fields, shows a loading dialog and starts a
 * LoginTask whose callbacks decide where the user goes next. After a successful login, the status
 * stored from the cookie either sends the user straight to MainActivity or starts a
 * GetCheckStatusTask, whose result code picks a follow-up screen. Keyboard handling runs through
 * the resizing scroll view. Its height changes arrive in onHeightChange, which saves the keyboard
 * height once and posts a message that scrolls down and gives focus back to the field last tapped.
 * Touch, focus and text listeners keep the clear icons, field backgrounds and empty flags in step
 * with the fields.
 */
package com.gu.doctorclient.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVInstallation;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.AnimationController;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.view.MyScollView;
import com.gu.appapplication.view.SizeChangeListener;
import com.gu.doctorclient.R;
import com.gu.doctorclient.completeinfo.GoToCompleteDocInfoActivity;
import com.gu.doctorclient.firstloading.CheckInfoResultActivity;
import com.gu.doctorclient.firstloading.GetCheckStatusTask;
import com.gu.doctorclient.firstloading.GetCheckStatusTask.GetCheckStatusTaskDelegator;
import com.gu.doctorclient.login.task.GetNickNameTask;
import com.gu.doctorclient.login.task.LoginTask;
import com.gu.doctorclient.login.task.LoginTask.LoginTaskDelegator;
import com.gu.doctorclient.main.MainActivity;
import com.gu.doctorclient.register.RegisterActivity;
import com.gu.doctorclient.resetpassword.ResetAcitivity1;

public class LoginActivity extends Activity implements OnClickListener,
		SizeChangeListener, GetCheckStatusTaskDelegator, LoginTaskDelegator {

	EditText uname_ed, pw_ed;
	TextView loginBtn, register_tv, findpw_tv;
	ImageView uname_iv, pw_iv, clear_uname_iv, clear_pw_iv;
	String CONNECT_SUCCESS = "CONNECT_SUCCESS";
	String CONNECT_FAIL = "CONNECT_FAIL";
	String BINDACTION = "BINDACTION";
	/**
	 * firsttime makes onHeightChange skip its first call, and heightsave limits saving the
	 * keyboard height to once per activity instance. unameEmpty and pwEmpty mirror whether each
	 * field is blank.
	 */
	boolean unameEmpty = true, pwEmpty = true, heightsave = false,
			firsttime = true;
	InputMethodManager inputMethodManager;
	private String telstr;
	private static final int SCROLLTOBOTTOM = 1,SHOWREG = 2;
	GestureDetector detector;
	/**
	 * These record which field got the last finger lift so the scroll handler can return focus to
	 * it; after any tap exactly one of them is true.
	 */
	boolean uname_touched = false, pw_touched = false;
	int widthrecord;
	LinearLayout uname_ed_layout, pw_ed_layout;
	/**
	 * The loading dialog is shown while a login or status request is in flight. Every callback
	 * dismisses it and nulls it, so it is dismissed at most once.
	 */
	Dialog dialog;
	private static final int DISMISS_SUC = 17,DISMISS_FAI = 18;

	MyScollView sv;
	/**
	 * SCROLLTOBOTTOM is the only message acted on. It scrolls to the bottom, then requests focus
	 * for the field whose touch flag is set; if neither flag is set, focus is left where it is.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SCROLLTOBOTTOM) {
				sv.fullScroll(ScrollView.FOCUS_DOWN);
				if (uname_touched) {
					uname_ed.requestFocus();
				} else if (pw_touched) {
					pw_ed.requestFocus();
				}
			}
		}

	};

	/**
	 * Reads the status saved from the login cookie. "2" or "3" lets the user go directly to the
	 * main screen, and any other value leads to a status check.
	 */
	private boolean isDoctor() {
		String result = DataManager.getInstance().getStatusFromCookie(
				getApplicationContext());
		return (result.equals("3") || result.equals("2")) ? true : false;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		// Set before the views are used so the window resizes when the keyboard appears, which is
		// what makes the scroll view report height changes.
		initKeyboard();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The detector only sees touches on the scroll view, through the touch listener below, and
		// is used to hide the keyboard on a downward fling.
		detector = new GestureDetector(LoginActivity.this,
				new MyGestureListener());

		clear_uname_iv = (ImageView) findViewById(R.id.clear_uname_iv);
		clear_pw_iv = (ImageView) findViewById(R.id.clear_pw_iv);
		clear_uname_iv.setOnClickListener(this);
		clear_pw_iv.setOnClickListener(this);

		uname_iv = (ImageView) findViewById(R.id.login_uname_iv);
		pw_iv = (ImageView) findViewById(R.id.login_pw_iv);

		uname_ed_layout = (LinearLayout) findViewById(R.id.login_uname_ed_layout);
		pw_ed_layout = (LinearLayout) findViewById(R.id.login_pw_ed_layout);

		sv = (MyScollView) findViewById(R.id.login_sv);
		sv.setSizeChangeListener(this);
		sv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});

		register_tv = (TextView) findViewById(R.id.regist_tv);
		findpw_tv = (TextView) findViewById(R.id.find_pw_tv);
		register_tv.setOnClickListener(this);
		findpw_tv.setOnClickListener(this);

		uname_ed = (EditText) findViewById(R.id.ed1);
		pw_ed = (EditText) findViewById(R.id.ed2);
		loginBtn = (TextView) findViewById(R.id.loginbtn_tv);
		loginBtn.setOnClickListener(this);
		// Level 1 of the button's background drawable is set once here and never changed in this
		// class.
		loginBtn.getBackground().setLevel(1);

		uname_ed.setOnTouchListener(new UnameOnTouchListener());
		pw_ed.setOnTouchListener(new PwOnTouchListener());

		uname_ed.addTextChangedListener(new UserNameTextWatcher());
		pw_ed.addTextChangedListener(new PwTextWatcher());
		uname_ed.setOnFocusChangeListener(new UserNameEdFocusChangeListener());
		pw_ed.setOnFocusChangeListener(new PasswordEdFocusChangeListener());
		uname_ed.requestFocus();
	}

	private void initKeyboard() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Only onFling acts, and every callback returns false, so the touch listener returns false and
	 * the scroll view still handles its own scrolling.
	 */
	class MyGestureListener implements android.view.GestureDetector.OnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
		@Override
		public void onShowPress(MotionEvent e) {
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}
		@Override
		public void onLongPress(MotionEvent e) {
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (velocityY > 0) {
				hideKeyboard();// 速度为正值时，是下拉滑动
			}
			return false;
		}
	}

	/**
	 * On finger lift, marks the password field as last tapped and takes focus away from the user
	 * name field.
	 */
	class PwOnTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				pw_touched = true;
				uname_touched = false;
				uname_ed.clearFocus();
			}
			return false;
		}
	}

	/**
	 * Mirrors the password listener but leaves the password field's focus alone.
	 */
	class UnameOnTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				uname_touched = true;
				pw_touched = false;
			}
			return false;
		}
	}

	/**
	 * On gaining focus, animates the icon, sets the layout background to level 1 and shows the
	 * clear icon only if the field has text. On losing focus, it resets the level to 0 and always
	 * hides the clear icon.
	 */
	class UserNameEdFocusChangeListener implements OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				AnimationController.addAnimation(uname_iv);
				uname_ed_layout.getBackground().setLevel(1);
				if (!uname_ed.getText().toString().equals("")) {
					clear_uname_iv.setVisibility(View.VISIBLE);
				}
			} else {
				uname_ed_layout.getBackground().setLevel(0);
				clear_uname_iv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Applies the same rules as the user name focus listener to the password field, its icon and
	 * its clear button.
	 */
	class PasswordEdFocusChangeListener implements OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				AnimationController.addAnimation(pw_iv);
				pw_ed_layout.getBackground().setLevel(1);
				if (!pw_ed.getText().toString().equals("")) {
					clear_pw_iv.setVisibility(View.VISIBLE);
				}
			} else {
				pw_ed_layout.getBackground().setLevel(0);
				clear_pw_iv.setVisibility(View.GONE);
			}
		}
	}

	class UserNameTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The visibility follows the text whether or not the field has focus. For example,
			// when onResume fills in a user name, the clear icon appears even if the password
			// field is focused.
			if (uname_ed.getText().toString().equals("")) {
				unameEmpty = true;
				clear_uname_iv.setVisibility(View.GONE);
			} else {
				unameEmpty = false;
				clear_uname_iv.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	class PwTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The same rule applies to the password, so clearing it through its clear icon or in
			// onResume hides the icon.
			if (pw_ed.getText().toString().equals("")) {
				pwEmpty = true;
				clear_pw_iv.setVisibility(View.GONE);
			} else {
				pwEmpty = false;
				clear_pw_iv.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	protected void onResume() {
		// On each return to the screen, the password is blanked and the user name is filled from
		// getpTel. That holder is then emptied, so the prefill happens only once.
		pw_ed.setText("");
		uname_ed.setText(((AppApplication) getApplication()).getpTel());
		((AppApplication)getApplication()).setpTel("");
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
		System.out.println("loginact destroy!------------");
		handler = null;
	}

	@Override
	public void onClick(View v) {
		// The blank checks run in order, so when both fields are empty only the user name prompt
		// is shown and that field gets focus.
		if (v.getId() == R.id.loginbtn_tv) {
			if (uname_ed.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "请填写用户名",
						Toast.LENGTH_LONG).show();
				AnimationController.addAnimation(uname_iv);
				uname_ed.requestFocus();
			} else if (pw_ed.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "请填写密码",
						Toast.LENGTH_LONG).show();
				AnimationController.addAnimation(pw_iv);
				pw_ed.requestFocus();
			} else {
				dialog = DialogController.createLoadingDialogHorizontal(this,"登录中",uname_ed_layout);
				dialog.show();
				// The installation id is sent with the credentials. LoginTask reports back through
				// onLoginSuc or onLoginFai.
				String installtionId = AVInstallation.getCurrentInstallation()
						.getInstallationId();
				System.out.println("installtionId=" + installtionId);
				new LoginTask(getApplicationContext(), uname_ed.getText()
						.toString(), pw_ed.getText().toString(), installtionId,
						this).execute();
			}
		}

		// These are separate ifs rather than else-ifs, and each view id matches at most one
		// branch.
		if (v.getId() == R.id.regist_tv) {
			Intent intent = new Intent(getApplicationContext(),
					RegisterActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.find_pw_tv) {
			startActivity(new Intent(getApplicationContext(),ResetAcitivity1.class));
		}
		if (v.getId() == R.id.clear_uname_iv) {
			uname_ed.setText("");
		}
		if (v.getId() == R.id.clear_pw_iv) {
			pw_ed.setText("");
		}
	}

	@Override
	public void onHeightChange(int size) {
		// The first size report is ignored whatever its value.
		if (firsttime) {
			firsttime = false;
		} else {
			// Changes strictly between -200 and 200 are ignored, and a drop of 200 or more only
			// logs. A rise of 200 or more, for example 600, is saved as the keyboard height on the
			// first such rise, and every such rise sends the scroll message.
			if (size <= -200) {
				System.out.println("键盘关闭，显示注册按钮");
			} else if (size >= 200) {
				if (heightsave == false) {
					System.out.println("读出键盘高度=" + size + ",存储");
					DataManager.getInstance().saveKeyboardHeight(
							getApplicationContext(), size);
					heightsave = true;
				}
				handler.sendEmptyMessage(SCROLLTOBOTTOM);
			}
		}
	}

	private void hideKeyboard() {
		// The window token of the user name field identifies the whole window, so this closes the
		// keyboard whichever field has focus.
		inputMethodManager.hideSoftInputFromWindow(
				uname_ed.getWindowToken(), 0);
	}

	/**
	 * Called by GetCheckStatusTask. 3 opens MainActivity, 1 and 2 open CheckInfoResultActivity
	 * with that value as the "result" extra, and 0 opens GoToCompleteDocInfoActivity; each of
	 * these finishes this activity. Any other code only closes the dialog and leaves the user on
	 * this screen.
	 */
	@Override
	public void onGetSuc(int result) {
		if(dialog!=null){
			dialog.dismiss();
			dialog=null;
		}
		switch (result) {
		case 3:
			Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(intent1);
			finish();
			break;
		case 1:
			Intent intent = new Intent(getApplicationContext(), CheckInfoResultActivity.class);
			intent.putExtra("result", "1");
			startActivity(intent);
			finish();
			break;
		case 0:
			Intent intent3 = new Intent(getApplicationContext(), GoToCompleteDocInfoActivity.class);
			startActivity(intent3);
			finish();
			break;
		case 2:
			Intent intent2 = new Intent(getApplicationContext(), CheckInfoResultActivity.class);
			intent2.putExtra("result", "2");
			startActivity(intent2);
			finish();
			break;
		}

	}

	@Override
	public void onGetFai() {
		if(dialog!=null){
			dialog.dismiss();
			dialog=null;
		}
		Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onLoginSuc() {
		new GetNickNameTask(getApplicationContext()).execute();
		if (isDoctor()) {
			if(dialog!=null){
				dialog.dismiss();
				dialog=null;
			}
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			// The extra carries the user name text as it stands in the field at this moment.
			intent.putExtra("username", uname_ed.getText().toString());
			startActivity(intent);
			finish();
		} else {
			new GetCheckStatusTask(getApplicationContext(), this).execute();
		}
	}

	@Override
	public void onLoginFai(String errorstr) {
		if(dialog!=null){
			dialog.dismiss();
			dialog=null;
		}
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_LONG).show();
	}

}
