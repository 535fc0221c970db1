/*
 * Lets the user edit a consultation's duration and price, check both, and send the change to the
 * server. The caller passes "id", "times", "cost" and "index" in the Intent; the old values become
 * the hints. Two text watchers enable the confirm button only while both fields have text.
 * Clicking confirm runs the time and price checks, shows a loading dialog, and starts
 * ChangeRdSettingInfoTask. The task reports back through the two delegate callbacks, which return
 * a result and finish. When the soft keyboard opens, the scroll view reports a size change and a
 * Handler message scrolls to the bottom.
 */
package com.gu.doctorclient.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.view.MyScollView;
import com.gu.appapplication.view.SizeChangeListener;
import com.gu.doctorclient.R;
import com.gu.doctorclient.settings.task.ChangeRdSettingInfoTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RdSettingConfigActivity extends Activity implements
		View.OnClickListener, SizeChangeListener,
		ChangeRdSettingInfoTask.ChangeRdSettingInfoTaskDelegator, View.OnTouchListener {

	private static final int SCROLLTOBOTTOM = 1;

	TextView confirm_cost_tv;

	String cost;
	String times;
	String id;

	EditText time_ed, cost_ed;

	LinearLayout time_ed_layout, cost_ed_layout;

	private ImageView arrow_back;

	Dialog dialog;

	private String input_error_str = "价格输入错误";

	/**
	 * The first size change reported by the scroll view is skipped, so only later changes count as
	 * the keyboard opening or closing.
	 */
	boolean firsttime = true;

	MyScollView cost_settings_sv;

	private TextView old_time_cost_tv;

	/**
	 * These flags record which field was touched last, so the scroll handler can give focus back
	 * to that field after scrolling.
	 */
	private boolean time_ed_touched = false;
	private boolean cost_ed_touched = false;
	
	/**
	 * Used only for the error message: digits, a dot, then three or more decimals, e.g. "12.345".
	 */
	private static final String THREE_DEC_PATTERN_ERROR = "^[0-9]+\\.[0-9]{3,}$";
	private static final String THREE_DEC_ERROR = "最多只能输入两位小数";
	
	/**
	 * Used only for the error message: a leading zero before more integer digits, e.g. "012" or
	 * "05.5".
	 */
	private static final String FIRST_ZERO_PATTERN_ERROR = "^0[0-9]+(\\.[0-9]{1,2})?$";
	private static final String FIRST_ZERO_ERROR = "整数位首位不能为零";
	
	/**
	 * Used only for the error message: a number with no integer part, e.g. ".5".
	 */
	private static final String FIRST_NULL_PATTERN_ERROR = "(\\.)[0-9]+$";
	private static final String FIRST_NULL_ERROR = "整数位首位不能为空";
	
	/**
	 * Accepted prices, matched against the whole string: "0", "0." plus one or two digits, or a
	 * number without a leading zero with up to two decimals. For example "0.5", "12" and "12.34"
	 * pass, and "12.345" fails.
	 */
	private static final String PATTERN = "^((0\\.([0-9]{1,2})))|^[1-9][0-9]*(\\.[0-9]{1,2})?|0$";
	
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initKeyboard();
		setContentView(R.layout.doctor_rd_settings_cost_time_change_layout);
		old_time_cost_tv = (TextView) findViewById(R.id.old_time_cost_tv);
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		cost_settings_sv = (MyScollView) findViewById(R.id.cost_settings_sv);
		cost_settings_sv.setSizeChangeListener(this);
		time_ed_layout = (LinearLayout) findViewById(R.id.time_ed_layout);
		cost_ed_layout = (LinearLayout) findViewById(R.id.cost_ed_layout);
		confirm_cost_tv = (TextView) findViewById(R.id.confirm_cost_tv);
		time_ed = (EditText) findViewById(R.id.time_ed);
		time_ed.setOnFocusChangeListener(new TimeEdFocusChangeListener());
		time_ed.addTextChangedListener(new TimeTextWatcher());
		time_ed.setOnTouchListener(this);
		cost_ed = (EditText) findViewById(R.id.cost_ed);
		cost_ed.setOnFocusChangeListener(new CostEdFocusChangeListener());
		cost_ed.addTextChangedListener(new CostTextWatcher());
		cost_ed.setOnTouchListener(this);
		
		// setOnClickListener makes the view clickable again, so setClickable(false) has to come
		// after it for the button to start disabled.
		confirm_cost_tv.setOnClickListener(this);
		confirm_cost_tv.getBackground().setLevel(0);
		confirm_cost_tv.setClickable(false);
		
		// "index" is not used in this screen; it is passed back unchanged in the success result so
		// the caller can tell which entry was edited.
		Intent intent = getIntent();
		index = intent.getIntExtra("index", 0);
		id = intent.getStringExtra("id");
		times = intent.getStringExtra("times");
		cost = intent.getStringExtra("cost");
		old_time_cost_tv.setText(times + "分钟/" + cost + "元");
		time_ed.setHint(times + "(点击修改)");
		cost_ed.setHint(cost + "(点击修改)");
		
	}

	private void initKeyboard() {
		getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Time is checked first, and isValidTime shows its own toast. A bad price shows
		// input_error_str, which isValidCost has just set to the matching message.
		if (v.getId() == R.id.confirm_cost_tv) {
			String coststr = cost_ed.getText().toString();
			String timestr = time_ed.getText().toString();
			if(isValidTime(timestr)) {
				if(!isValidCost(coststr)) {
					Toast.makeText(getApplicationContext(), input_error_str, Toast.LENGTH_LONG).show();
					// Restore the default message so a later failure that sets no specific message
					// does not show a stale one.
					input_error_str = "价格输入错误";
				} else {
					//提交修改信息
					dialog = DialogController.createLoadingDialogHorizontal(this,
							"修改中。。。", null);
					dialog.show();
					new ChangeRdSettingInfoTask(getApplicationContext(), id, timestr, coststr, this).execute();
				}
			}
			
		} else if (v.getId() == R.id.arrow_back) {
			setResult(0);
			finish();
		}
	}

	/**
	 * "0" and values with a leading zero such as "05" are rejected with different toasts. Anything
	 * else passes, including non-numeric text.
	 */
	private boolean isValidTime(String text) {
		boolean valid = false;
		if(text.equals("0")) {
			Toast.makeText(getApplicationContext(), "时长不能为0", Toast.LENGTH_LONG).show();
		} else if(text.startsWith("0")) {
			Toast.makeText(getApplicationContext(), "输入时间格式非法", Toast.LENGTH_LONG).show();
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * When PATTERN fails, the error patterns are tried in order to pick a message. "1.234" gets
	 * the two-decimal message, "01" the leading-zero message, ".5" the empty-integer message, and
	 * any other mismatch, such as "12.", the trailing-dot message. An empty string returns false
	 * without changing the message.
	 */
	private boolean isValidCost(String text) {
		boolean valid = false;
		if(text != null && !text.equals("")) {
			Pattern pattern = Pattern
					.compile(PATTERN);
			boolean isMatch = pattern.matcher(
					text).matches();
			if (!isMatch) {
				Matcher matcher = Pattern.compile(
						THREE_DEC_PATTERN_ERROR ).matcher(text);
				if (matcher.matches()) {
					input_error_str = THREE_DEC_ERROR;
				} else {
					matcher = Pattern
							.compile(FIRST_ZERO_PATTERN_ERROR)
							.matcher(text);
					if (matcher.matches()) {
						input_error_str = FIRST_ZERO_ERROR;
					} else {
						matcher = Pattern
								.compile(FIRST_NULL_PATTERN_ERROR )
								.matcher(text);
						if (matcher.matches()) {
							input_error_str = FIRST_NULL_ERROR;
						}else{
							input_error_str="价格不能以\".\"结束";
						}
					}
				}
			}else{
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * Created on the activity's thread, so scrolling and focus changes run there. Focus is
	 * requested again after fullScroll, because scrolling can move focus away from the field the
	 * user touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SCROLLTOBOTTOM) {
				cost_settings_sv.fullScroll(View.FOCUS_DOWN);
				if (cost_ed_touched) {
					cost_ed.requestFocus();
				} else if (time_ed_touched) {
					time_ed.requestFocus();
				}
			}
		}
	};

	/**
	 * size is the height change: 200 or more means the keyboard opened and triggers the scroll to
	 * the bottom. -200 or less means it closed and only logs.
	 */
	@Override
	public void onHeightChange(int size) {
		if (firsttime) {
			firsttime = false;
		} else {
			if (size <= -200) {
				System.out.println("键盘关闭，显示注册按钮");
			} else if (size >= 200) {// 键盘打开
				handler.sendEmptyMessage(SCROLLTOBOTTOM);
			}
		}
	}

	@Override
	public void onBackPressed() {
		setResult(0);
		finish();
	}

	class TimeEdFocusChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				time_ed_layout.getBackground().setLevel(1);
			} else {
				time_ed_layout.getBackground().setLevel(0);
			}

		}
	}

	class CostEdFocusChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				cost_ed_layout.getBackground().setLevel(1);
			} else {
				cost_ed_layout.getBackground().setLevel(0);
			}
		}
	}

	class TimeTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Called after each edit of the time field. The button is enabled only when both
			// fields are non-empty, and the cost watcher applies the same rule, so an edit in
			// either field updates it.
			if (time_ed.getText().toString() != null
					&& !time_ed.getText().toString().equals("")
					&& cost_ed.getText().toString() != null
					&& !cost_ed.getText().toString().equals("")) {
				confirm_cost_tv.getBackground().setLevel(1);
				confirm_cost_tv.setClickable(true);
			} else {
				confirm_cost_tv.getBackground().setLevel(0);
				confirm_cost_tv.setClickable(false);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	class CostTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (time_ed.getText().toString() != null
					&& !time_ed.getText().toString().equals("")
					&& cost_ed.getText().toString() != null
					&& !cost_ed.getText().toString().equals("")) {
				confirm_cost_tv.getBackground().setLevel(1);
				confirm_cost_tv.setClickable(true);
			} else {
				confirm_cost_tv.getBackground().setLevel(0);
				confirm_cost_tv.setClickable(false);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	/**
	 * Returning false lets the EditText still handle the touch, so it gains focus and opens the
	 * keyboard as usual.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v.getId() == R.id.time_ed) {
			time_ed_touched = true;
			cost_ed_touched = false;
		} else if (v.getId() == R.id.cost_ed) {
			cost_ed_touched = true;
			time_ed_touched = false;
		}
		return false;
	}

	@Override
	public void onChangeRdSettingInfoSuc() {
		System.out.println("提交成功,获取服务端数据");
		dialog.dismiss();
		Intent intent = new Intent();
		intent.putExtra("cost",  cost_ed.getText().toString());
		intent.putExtra("times",  time_ed.getText().toString());
		intent.putExtra("index",  index);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onChangeRdSettingInfoFai(String errorstr) {
		if (dialog != null) {
			dialog.dismiss();
		}
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}
}
