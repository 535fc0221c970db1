/*
 * Lets the user change the duration in minutes and the price of one phone-consultation entry, both
 * received through the launching Intent, by typing them into two text fields. The two text
 * watchers enable the confirm button only while both fields are non-empty. onClick then validates
 * the time and the cost, shows a loading dialog and starts ChangeTelSettingInfoTask, whose
 * delegate callbacks dismiss the dialog and finish with RESULT_OK or RESULT_CANCELED. The scroll
 * view's height callback, the touch listener and the handler share the touched flags, so that when
 * the keyboard opens the form scrolls to the bottom and the last touched field gets focus back.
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.view.MyScollView;
import com.gu.appapplication.view.SizeChangeListener;
import com.gu.doctorclient.R;
import com.gu.doctorclient.settings.task.ChangeTelSettingInfoTask;

import java.util.regex.Pattern;

public class TelSettingConfigActivity extends Activity implements View.OnClickListener,SizeChangeListener, ChangeTelSettingInfoTask.ChangeTelSettingInfoTaskDelegator,View.OnTouchListener{
	String id;
	String times;
	String cost;
	TextView confirm_cost_tv;
	private ImageView arrow_back;
	EditText time_ed,cost_ed;
	LinearLayout time_ed_layout,cost_ed_layout;
	MyScollView cost_settings_sv;
	Dialog d;
	private TextView old_time_cost_tv;
	/**
	 * Message code posted to handler when the window grows by at least 200, which triggers the
	 * scroll to bottom.
	 */
	private static final int SCROLLTOBOTTOM  =1;
	
	private static final String FIRST_NULL_ERROR="整数位首位不能为空";
    /**
     * Whole-string match for a value with no integer part, e.g. ".5".
     */
    private static final String FIRST_NULL_PATTERN_ERROR="(\\.)[0-9]+$";
    private static final String FIRST_ZERO_ERROR="整数位首位不能为零";
    /**
     * Matches an integer part with a leading zero, e.g. "05" or "012.3", but not "0" or "0.5".
     */
    private static final String FIRST_ZERO_PATTERN_ERROR="^0[0-9]+(\\.[0-9]{1,2})?$";
    private static final String THREE_DEC_ERROR="最多只能输入两位小数";
	/**
	 * Matches three or more decimals, e.g. "1.234".
	 */
	private static final String THREE_DEC_PATTERN_ERROR="^[0-9]+\\.[0-9]{3,}$";
	/**
	 * Accepted prices are "0", 0 followed by one or two decimals ("0.25"), or a number without a
	 * leading zero that has at most two decimals ("12", "12.3"); "0." and "1." are rejected.
	 */
	private static final String PATTERN = "^((0\\.([0-9]{1,2})))|^[1-9][0-9]*(\\.[0-9]{1,2})?|0$";
	/**
	 * isValidCost overwrites this with a more specific message, and onClick resets it after
	 * showing it.
	 */
	private String input_error_str="价格输入错误";
	/**
	 * Makes onHeightChange ignore its first call, before any keyboard has been shown.
	 */
	boolean firsttime =true;
	private boolean time_ed_touched=false;
	private boolean cost_ed_touched=false;
	/**
	 * Passed back unchanged in the success result so the caller knows which entry changed.
	 */
	private int index=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A hidden keyboard at start and a window that resizes for the keyboard are what make the
		// scroll view report the height changes handled in onHeightChange.
		initKeyboard();
		setContentView(R.layout.doctor_tel_settings_cost_time_change_layout);
		old_time_cost_tv=(TextView)findViewById(R.id.old_time_cost_tv);
		arrow_back=(ImageView)findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		cost_settings_sv=(MyScollView) findViewById(R.id.cost_settings_sv);
		cost_settings_sv.setSizeChangeListener(this);
		time_ed_layout=(LinearLayout) findViewById(R.id.time_ed_layout);
		cost_ed_layout=(LinearLayout) findViewById(R.id.cost_ed_layout);
		confirm_cost_tv=(TextView) findViewById(R.id.confirm_cost_tv);
		time_ed=(EditText) findViewById(R.id.time_ed);
		time_ed.setOnFocusChangeListener(new TimeEdFocusChangeListener());
		time_ed.addTextChangedListener(new TimeTextWatcher());
		time_ed.setOnTouchListener(this);
		cost_ed=(EditText) findViewById(R.id.cost_ed);
		cost_ed.setOnFocusChangeListener(new CostEdFocusChangeListener());
		cost_ed.addTextChangedListener(new CostTextWatcher());
		cost_ed.setOnTouchListener(this);
		confirm_cost_tv.setOnClickListener(this);
		// Level 0 is the greyed look; the confirm button stays inert until the text watchers see
		// both fields filled.
		confirm_cost_tv.getBackground().setLevel(0);
		confirm_cost_tv.setClickable(false);
		Intent intent=getIntent();
		index=intent.getIntExtra("index", 0);
		id=intent.getStringExtra("id");
		times=intent.getStringExtra("times");
		cost=intent.getStringExtra("cost");
		old_time_cost_tv.setText(times+"分钟/"+cost+"元");
		// The old values are only hints, so the submitted text is whatever the user typed into
		// each field.
		time_ed.setHint(times+"(点击修改)");
		cost_ed.setHint(cost+"(点击修改)");
	}
	private void initKeyboard() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.confirm_cost_tv)
		{
			String coststr=cost_ed.getText().toString();
			String timestr=time_ed.getText().toString();
			if(isValidTime(timestr)){
				if(!isValidCost(coststr)){
					// Duration 1 equals Toast.LENGTH_LONG; the message is the one isValidCost just
					// chose, then reset to the generic text.
					Toast.makeText(getApplicationContext(), input_error_str, 1).show();
					input_error_str="价格输入错误";
				}else{
					d=DialogController.createLoadingDialogHorizontal(this, "修改中。。。",null);
					d.show();
					// The task reports back through onChangeTelSettingInfoSuc or
					// onChangeTelSettingInfoFai, which both dismiss d.
					new ChangeTelSettingInfoTask(getApplicationContext(),id,timestr,coststr,this).execute();
				}
			}
		}
		else if(v.getId()==R.id.arrow_back)
		{
			this.setResult(Activity.RESULT_CANCELED);
			finish();
		}
		
	}
	/**
	 * Rejects only "0" and values that start with 0 such as "05", each with its own toast; any
	 * other string passes.
	 */
	private boolean isValidTime(String time){
		if(time.equals("0"))
		{
			Toast.makeText(getApplicationContext(), "时长不能为0", 1).show();
		}	
		else if(time.startsWith("0")){
			Toast.makeText(getApplicationContext(), "输入时间格式非法", 1).show();
		}
		else{
			return true;
		}
		return false;
	}
	/**
	 * Returns false without changing the message for null or empty input. For other input that
	 * fails PATTERN, the first matching error pattern picks the message in order: "1.234" gives
	 * the two-decimals message, "05" the leading-zero one, ".5" the empty-integer one, and
	 * anything else, such as "3.", the ends-with-dot one.
	 */
	private boolean isValidCost(String costtext)
	{
		boolean valid=false;
	    if(costtext==null||costtext.equals(""))
	    {
	    	return valid;
	    }
	    else
	    {
	          Pattern pattern = Pattern.compile(PATTERN); 
	          boolean isMatch = pattern.matcher(costtext).matches();
	          if(!isMatch)
	          {
	        	  if(Pattern.compile(THREE_DEC_PATTERN_ERROR).matcher(costtext).matches())
	        	  {
	        		  input_error_str=THREE_DEC_ERROR;
	        	  }
	        	  else if(Pattern.compile(FIRST_ZERO_PATTERN_ERROR).matcher(costtext).matches())
	        	  {
	        		  input_error_str=FIRST_ZERO_ERROR;
	        	  }
	        	  else if(Pattern.compile(FIRST_NULL_PATTERN_ERROR).matcher(costtext).matches())
	        	  {
	        		  input_error_str=FIRST_NULL_ERROR;
	        	  }	  
	        	  else{
	        		  input_error_str="价格不能以\".\"结束";
	        	  }
	          }
	          else{
	        	  return true;
	          }
	    }
	    return valid;
	}
	/**
	 * Background level 1 highlights the field's frame while it has focus, and level 0 restores it.
	 */
	class TimeEdFocusChangeListener implements View.OnFocusChangeListener
	{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus)
			{
				time_ed_layout.getBackground().setLevel(1);
			}
			else
			{
				time_ed_layout.getBackground().setLevel(0);
			}
			
		}
		
	}
	class CostEdFocusChangeListener implements View.OnFocusChangeListener
	{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus)
			{
				cost_ed_layout.getBackground().setLevel(1);
			}
			else
			{
				cost_ed_layout.getBackground().setLevel(0);
			}
			
		}
		
	}
	class TimeTextWatcher implements TextWatcher
	{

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
			// Both watchers run this same check, so an edit in either field updates the button;
			// the button turns clickable only when both texts are non-empty.
			if(time_ed.getText().toString()!=null&&!time_ed.getText().toString().equals("")
				&&cost_ed.getText().toString()!=null&&!cost_ed.getText().toString().equals(""))
			{
				confirm_cost_tv.getBackground().setLevel(1);
				confirm_cost_tv.setClickable(true);
			}
			else
			{
				confirm_cost_tv.getBackground().setLevel(0);
				confirm_cost_tv.setClickable(false);
			}
			
		}
		
	}
	class CostTextWatcher implements TextWatcher
	{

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
		
			if(time_ed.getText().toString()!=null&&!time_ed.getText().toString().equals("")
					&&cost_ed.getText().toString()!=null&&!cost_ed.getText().toString().equals(""))
				{
					confirm_cost_tv.getBackground().setLevel(1);
					confirm_cost_tv.setClickable(true);
				}
				else
				{
					confirm_cost_tv.getBackground().setLevel(0);
					confirm_cost_tv.setClickable(false);
				}
		}
		
	}
	@Override
	public void onHeightChange(int size) {
		// The first size change is skipped; after that a shrink of 200 or more means the keyboard
		// closed and a growth of 200 or more means it opened, and smaller changes are ignored.
		if(firsttime){
			firsttime=false;
		}else
		if ( size<=-200) {
			System.out.println("键盘关闭，显示注册按钮");
		}
		else if(size>=200) {
			// Going through handler runs the scroll in a later message-loop turn instead of inside
			// the size callback.
			handler.sendEmptyMessage(SCROLLTOBOTTOM);
		}
	}
	Handler  handler= new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==SCROLLTOBOTTOM)
			{
				cost_settings_sv.fullScroll(View.FOCUS_DOWN);
				// fullScroll can move focus to another view, so focus goes back to whichever field
				// was touched last.
				if(cost_ed_touched){
					cost_ed.requestFocus();
				}else
				if(time_ed_touched){
					time_ed.requestFocus();
				}
			}
		};
	};
	@Override
	public void onBackPressed() {
		this.setResult(Activity.RESULT_CANCELED);
		finish();
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Records which field was touched last so that handler can refocus it after scrolling.
		if(v.getId()==R.id.time_ed){
			time_ed_touched=true;
			cost_ed_touched=false;
		}else
		if(v.getId()==R.id.cost_ed){
			cost_ed_touched=true;
			time_ed_touched=false;
		}
		// Returning false lets the EditText still handle the touch itself.
		return  false;
	}
	@Override
	public void onChangeTelSettingInfoSuc() {
		System.out.println("提交成功,获取服务端数据");
				d.dismiss();
				Intent it=new Intent();
				it.putExtra("cost", cost_ed.getText().toString());
				it.putExtra("times", time_ed.getText().toString());
				it.putExtra("index", index);
			    this.setResult(Activity.RESULT_OK,it);
			    finish();
	}
	@Override
	public void onChangeTelSettingInfoFai(String errorstr) {
        if(d!=null){
		d.dismiss();}
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT).show();
		this.setResult(Activity.RESULT_CANCELED);
		finish();
	}
}
