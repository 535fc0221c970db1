/*
 * Shows and edits a doctor's self introduction and specialties text. onCreate starts
 * GetDoctorIntroductionTask for the id passed in the intent, and its success callback fills the
 * fields and records the loaded text as the baseline. Two text watchers compare each field with
 * that baseline and enable the save button only while something differs. Saving runs
 * SaveDoctorIntroductionTask behind a loading dialog; the save callback closes the screen on
 * success, and on failure it shows the error text and leaves the edits in place.
 */
package com.gu.doctorclient.tab.me;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.AnimationController;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.jsonbean.DoctorIntroductionJsonBean;
import com.gu.doctorclient.R;
import com.gu.doctorclient.tab.me.task.GetDoctorIntroductionTask;
import com.gu.doctorclient.tab.me.task.SaveDoctorIntroductionTask;

public class DoctorIntroductionActivity extends Activity implements View.OnClickListener,GetDoctorIntroductionTask.GetDoctorIntroductionDelegator,SaveDoctorIntroductionTask.SaveDoctorIntroductionDelegator
{
	private static final String NAME_TITLE="专家介绍";
	
	private ImageView arrow_back;
	private TextView save_tv;
	
	private TextView team_introduction;
	private TextView name_tv;
	private EditText self_introduction_ed;
	private EditText good_at_ed;
	
	private Dialog loadingDia;
	private String id;
	
	private InputMethodManager m;
	
	/**
	 * These are the baselines the watchers compare against; null fields from the server become
	 * empty strings, so equals never meets null.
	 */
	private String originalResume="";
	private String originalDiseasestext="";
	
	/**
	 * Kept true until after the loaded text is written, so the watchers ignore those setText calls
	 * and the save button stays disabled. If loading fails it stays true, and editing never
	 * enables saving.
	 */
	private boolean firstload=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m=(InputMethodManager) getSystemService(DoctorIntroductionActivity.INPUT_METHOD_SERVICE);
		initKeyboard();
		setContentView(R.layout.doctor_edit_introduction_layout);
		
		arrow_back=(ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		
		team_introduction=(TextView) findViewById(R.id.team_introduction);
		
		name_tv=(TextView) findViewById(R.id.name_tv);
		self_introduction_ed=(EditText) findViewById(R.id.self_introduction_ed);
		good_at_ed=(EditText) findViewById(R.id.good_at_ed);
		
		save_tv=(TextView) findViewById(R.id.save_tv);
		save_tv.setOnClickListener(this);
		// Disabled until a watcher sees a change from the loaded text.
		save_tv.setEnabled(false);
		save_tv.setClickable(false);
		
		initEdittext();
		
		id=getIntent().getStringExtra("id");
		new GetDoctorIntroductionTask(getApplicationContext(),id,this).execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v)
	{
		if(v.getId()==R.id.save_tv)
		{
			hideKeyboard();
			if(loadingDia==null)
			{
				// Created once and reused across save attempts.
				loadingDia=DialogController.createLoadingDialogHorizontal(DoctorIntroductionActivity.this, "请稍后...", null);
			}
			loadingDia.show();
			
			String s1=self_introduction_ed.getText().toString();
			String s2=good_at_ed.getText().toString();
			// Empty fields are sent as null rather than as empty strings.
			new SaveDoctorIntroductionTask(getApplicationContext(), s1.length()==0?null:s1, s2.length()==0?null:s2, this).execute();
		}
		else if(v.getId()==R.id.arrow_back)
		{
			finish();
		}
	}

	private void initKeyboard() 
	{
		// Keeps the keyboard hidden on entry and resizes the layout when it opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  
	}
	
	private void hideKeyboard()
	{
		// Any view in the window supplies the token; the save button is used here.
		m.hideSoftInputFromWindow(save_tv.getWindowToken(), 0);
	}
	
	@Override
	public void onGetDoctorIntroductionSuc(DoctorIntroductionJsonBean bean)
	{
		if(bean!=null)
		{
			originalResume=bean.getResume()==null?"":bean.getResume();
			originalDiseasestext=bean.getDiseasestext()==null?"":bean.getDiseasestext();
			
			name_tv.setText((bean.getNickname()==null?"":bean.getNickname())+NAME_TITLE);
			self_introduction_ed.setText(originalResume);
			good_at_ed.setText(originalDiseasestext);
			team_introduction.setText(bean.getTeam());
			
			firstload=false;
		}
	}

	@Override
	public void onGetDoctorIntroductionFai(String errorstr)
	{
		toast(errorstr);
	}
	
	private void toast(String content)
	{
		Toast.makeText(getApplicationContext(), content, Toast.LENGTH_LONG).show();
	}
	
	private void initEdittext()
	{
		self_introduction_ed.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Any difference in this field enables saving; because of the isEnabled check, the
				// scale animation plays only on the disabled-to-enabled transition.
				if(!firstload&&!s.toString().equals(originalResume))
				{
					if(!save_tv.isEnabled())
					{
						save_tv.setEnabled(true);
						save_tv.setClickable(true);
						AnimationController.addScaleAnimation(save_tv);
					}
				}
				else if(!firstload&&s.toString().equals(originalResume))
				{
					// Saving is disabled again only when both fields match their baselines. For
					// example, reverting the introduction while the specialties are still edited
					// keeps the button enabled.
					if(save_tv.isEnabled()&&good_at_ed.getText().toString().equals(originalDiseasestext))
					{
						save_tv.setEnabled(false);
						save_tv.setClickable(false);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		
		good_at_ed.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Mirrors the introduction watcher, with the roles of the two fields and baselines
				// swapped.
				if(!firstload&&!s.toString().equals(originalDiseasestext))
				{
					if(!save_tv.isEnabled())
					{
						save_tv.setEnabled(true);
						save_tv.setClickable(true);
						AnimationController.addScaleAnimation(save_tv);
					}
				}
				else if(!firstload&&s.toString().equals(originalDiseasestext))
				{
					if(save_tv.isEnabled()&&self_introduction_ed.getText().toString().equals(originalResume))
					{
						save_tv.setEnabled(false);
						save_tv.setClickable(false);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				
			}
		});
	}

	@Override
	public void onSaveDoctorIntroductionSuc()
	{
		if(loadingDia!=null)
		{
			loadingDia.dismiss();
		}
		finish();
	}

	@Override
	public void onSaveDoctorIntroductionFai(String errorstr)
	{
		if(loadingDia!=null)
		{
			loadingDia.dismiss();
		}
		toast(errorstr);
	}
}
