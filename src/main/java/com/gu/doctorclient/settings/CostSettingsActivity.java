/*
 * Lets the doctor enter a consultation price, checks it against a decimal format and submits it
 * with an update task. onCreate reads id, times, type and a service label from the launching
 * intent; type "O" or "L" picks the title and, on submit, the ONCE or LONG setting type. The
 * confirm button is enabled only while the field holds text. On a valid price a loading dialog
 * stays up until the task calls back: success returns the price with RESULT_OK, and failure keeps
 * the screen open with a toast. Height changes of the scroll view caused by the keyboard scroll it
 * to the bottom through a handler.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.AnimationController;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.view.MyScollView;
import com.gu.appapplication.view.SizeChangeListener;
import com.gu.doctorclient.R;
import com.gu.doctorclient.settings.task.UpdateAskSettingInfoTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CostSettingsActivity extends Activity implements View.OnClickListener ,SizeChangeListener,UpdateAskSettingInfoTask.UpdateAskSettingInfoTaskDelegator{
	private ImageView arrow_back;
	TextView title_tv;
	MyScollView cost_settings_sv;
	LinearLayout cost_ed_layout;
	TextView confirm_cost_tv;
	/**
	 * Message code the handler uses to scroll the form to its end; kept distinct from DISMISS_SUC
	 * (17) and DISMISS_FAI (18).
	 */
	private static final int SCROLLTOBOTTOM = 1;
	EditText cost_ed;
	TextView period_tv;
	/**
	 * Values from the launching intent, passed unchanged to UpdateAskSettingInfoTask; type must be
	 * non-null, since onCreate and onClick call equals on it.
	 */
	String id;
	String times;
	String type;
	/**
	 * Full-string price format used by isValidCost through matches(). It accepts 0 followed by one
	 * or two decimals, a number without a leading zero with up to two decimals, or exactly 0. So
	 * "0", "0.5", "12" and "12.34" pass, while "012", ".5", "1.234" and "12." fail.
	 */
	private static final String PATTERN = "^((0\\.([0-9]{1,2})))|^[1-9][0-9]*(\\.[0-9]{1,2})?|0$";
	/**
	 * The next three patterns only classify a rejected price and are tried in this order: more
	 * than two decimals ("1.234"), a leading zero before more digits ("012" or "05.5"), and a
	 * leading decimal point (".5").
	 */
	private static final String THREE_DEC_PATTERN_ERROR="^[0-9]+\\.[0-9]{3,}$";
	private static final String FIRST_ZERO_PATTERN_ERROR="^0[0-9]+(\\.[0-9]{1,2})?$";
	private static final String FIRST_NULL_PATTERN_ERROR="(\\.)[0-9]+$";
	/**
	 * Message shown by the next failed confirm; isValidCost overwrites it with a detailed reason,
	 * and onClick restores this default after each toast.
	 */
	private String input_error_str="价格输入错误";
	
	private static final String THREE_DEC_ERROR="最多只能输入两位小数";
	private static final String FIRST_ZERO_ERROR="整数位首位不能为零";
	private static final String FIRST_NULL_ERROR="整数位首位不能为空";
	Dialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the layout is inflated. ADJUST_RESIZE makes the window shrink when the
		// keyboard opens, which lets the scroll view report height changes to onHeightChange.
		// STATE_HIDDEN keeps the keyboard closed on entry.
		initKeyboard();
		setContentView(R.layout.doctor_chat_settings_cost_layout);
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title);
		cost_settings_sv=(MyScollView)findViewById(R.id.cost_settings_sv);
		cost_settings_sv.setSizeChangeListener(CostSettingsActivity.this);
		
		
		cost_ed_layout=(LinearLayout)findViewById(R.id.cost_ed_layout);
		period_tv =(TextView)findViewById(R.id.period_tv);
		confirm_cost_tv=(TextView)findViewById(R.id.confirm_cost_tv);
		cost_ed=(EditText)findViewById(R.id.cost_ed);
		cost_ed.setOnFocusChangeListener(new CostEdFocusChangeListener());
		cost_ed.addTextChangedListener(new CostTextWatcher());
		// setOnClickListener marks the view clickable, so the disabling below must come after it;
		// the text watcher re-enables the button once the field has text.
		confirm_cost_tv.setOnClickListener(this);
		confirm_cost_tv.getBackground().setLevel(0);
		confirm_cost_tv.setClickable(false);
		
		//接收数据
		Intent intent=getIntent();
		period_tv.setText(intent.getStringExtra("servicetype"));
		id=intent.getStringExtra("id");
		times=intent.getStringExtra("times");
		type=intent.getStringExtra("type");
		// Only "O" and "L" are handled; any other type keeps the layout's title, and a valid
		// confirm then starts no task.
		if(type.equals("O")){
			title_tv.setText("单次咨询");
		}else if(type.equals("L")){
			title_tv.setText("私人医生");
		}
		
	}


	private void initKeyboard() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	   
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.confirm_cost_tv){
			String str=cost_ed.getText().toString();
			if(!isValidCost(str)){
				Toast.makeText(getApplicationContext(), input_error_str, Toast.LENGTH_LONG).show();
				// Reset so a later failure without a detailed reason shows the generic message
				// rather than a stale one.
				input_error_str="价格输入错误";
			}else{
				Toast.makeText(getApplicationContext(), "价格输入正确", Toast.LENGTH_SHORT).show();
				if(type.equals("O")){
					System.out.println("启动更新 ONCE线程");
					// The task is started before the dialog is shown; its callbacks
					// onUpdateAskSettingInfoSuc and onUpdateAskSettingInfoFai dismiss
					// loadingDialog.
					UpdateAskSettingInfoTask mUpdateAskSettingInfoTask=new UpdateAskSettingInfoTask(getApplicationContext(),times,cost_ed.getText().toString(),id,HttpController.AskSettingType.ONCE,CostSettingsActivity.this);
					mUpdateAskSettingInfoTask.execute();
					loadingDialog=DialogController.createLoadingDialogHorizontal(CostSettingsActivity.this, "设置中", cost_ed_layout);
					loadingDialog.show();
				}else if(type.equals("L")){
					System.out.println("启动更新 PRIVATE DOCTOR线程");
					// Same as the "O" branch except for the LONG setting type.
					UpdateAskSettingInfoTask mUpdateAskSettingInfoTask=new UpdateAskSettingInfoTask(getApplicationContext(),times,cost_ed.getText().toString(),id,HttpController.AskSettingType.LONG,CostSettingsActivity.this);
					mUpdateAskSettingInfoTask.execute();
					loadingDialog=DialogController.createLoadingDialogHorizontal(CostSettingsActivity.this, "设置中", cost_ed_layout);
					loadingDialog.show();
				}
			}
		}else if(v.getId() == R.id.arrow_back){
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
		
	}
	private boolean isValidCost(String str) {
		// Null or empty input returns false without touching input_error_str. Any other
		// non-matching input is checked against the error patterns in turn, and the first hit
		// picks the message. Input matching none of them, such as "12." or "5.", gets the message
		// about ending with a dot.
		boolean out=false;
		if(str != null && !str.equals("")){
				Pattern p = Pattern.compile(PATTERN);
		        Matcher m = p.matcher(str);
		        out = m.matches();
		        
		        if(!out){
		        	//接着正则表达细节来细化错误说明
		        	Pattern p3 = Pattern.compile(THREE_DEC_PATTERN_ERROR);//3个以上的小数位数
		        	Matcher m3 = p3.matcher(str);
		        	boolean out3 = m3.matches(); 
		        	if(out3){
		        		input_error_str=THREE_DEC_ERROR;
		        	}else{
		        		Pattern p4 = Pattern.compile(FIRST_ZERO_PATTERN_ERROR);//整数部分首位为0，且有至少2个整数位
		        		Matcher m4 = p4.matcher(str);
		        		boolean out4 = m4.matches();
		        		if(out4){
		        			input_error_str=FIRST_ZERO_ERROR;
		        		}else{
		        			Pattern p5 = Pattern.compile(FIRST_NULL_PATTERN_ERROR);//小数点在首位的情况
		        			Matcher m5 = p5.matcher(str);
		        			boolean out5 = m5.matches();
		        			if(out5){
		        				input_error_str=FIRST_NULL_ERROR;
		        			}else{
		        				input_error_str="价格不能以\".\"结束";
		        			}
		        		}
		        	}
		        }
		}
		return out;
	}
	   @Override
	   public void onHeightChange(int size) {
		// The first size report is skipped. After that, a change of 200 or more in either
		// direction counts as the keyboard moving, and smaller changes are ignored.
		if (firsttime) {
			firsttime = false;

		} else {
			if (size <= -200) {
				System.out.println("键盘关闭，显示注册按钮");
			} else if (size >= 200) {
				// Posted rather than scrolled directly, so fullScroll runs in a later pass of the
				// main loop, after the resize has been handled.
				handler.sendEmptyMessage(SCROLLTOBOTTOM);
			}
		}
		return;
	}
	boolean firsttime = true;
	/**
	 * Created with the activity, so it runs on the main thread's looper. It handles scroll
	 * requests, and the DISMISS_FAI and DISMISS_SUC codes close the loading dialog and then either
	 * toast or finish.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == SCROLLTOBOTTOM) {
				cost_settings_sv.fullScroll(ScrollView.FOCUS_DOWN);
			}else if(msg.what == DISMISS_FAI){
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(),"请检查网络连接", Toast.LENGTH_SHORT).show();
			}else if(msg.what == DISMISS_SUC){
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Intent it=new Intent();
		    	it.putExtra("suc", true);
		    	setResult(Activity.RESULT_CANCELED, it);
		    	finish();
			}
		};
	};
	class CostEdFocusChangeListener implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
				// Focus switches the field's background drawable level (1 highlighted, 0 normal)
				// and animates the period label.
				if(hasFocus){
					AnimationController.addAnimation(period_tv);
					cost_ed_layout.getBackground().setLevel(1);
				}else{
					cost_ed_layout.getBackground().setLevel(0);
				}
		}
		
	}
	class CostTextWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Reads the field rather than s. Any non-empty text, even one isValidCost will reject,
			// enables confirm, so validation happens only on click.
			if(cost_ed.getText().toString() != null && !cost_ed.getText().toString().equals("")){
				confirm_cost_tv.getBackground().setLevel(1);
				confirm_cost_tv.setClickable(true);
			}else{
				confirm_cost_tv.getBackground().setLevel(0);
				confirm_cost_tv.setClickable(false);
			}
		}
		
	}
	private static final int DISMISS_SUC=17;
	private static final int DISMISS_FAI=18;
	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	@Override
	public void onUpdateAskSettingInfoSuc() {
		System.out.println("提交成功,获取服务端数据");
		// Returns the entered price as extra "cost" with RESULT_OK, read from the field when the
		// callback runs.
		loadingDialog.dismiss();
		Intent it=new Intent();
    	it.putExtra("cost", cost_ed.getText().toString());
    	setResult(Activity.RESULT_OK, it);
        finish();
       
	}
	@Override
	public void onUpdateAskSettingInfoFai() {
		// The activity stays open with the entered text so the doctor can confirm again.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		Toast.makeText(getApplicationContext(),"请检查网络连接", Toast.LENGTH_SHORT).show();
	}

}
