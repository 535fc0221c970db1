/*
 * Shows the doctor's follow-up label and an on/off setting held in a slide switch. onCreate
 * fetches the setting through GetFollowupCodeTask unless a saved raw JSON result is present, in
 * which case onRestoreInstanceState reparses it. updateView turns that JSON into a
 * FollowupJsonBean and sets the switch and label from it. Leaving by the back key or the back
 * arrow compares the switch with the loaded value; when they differ, it sends the new state with
 * UpdateFollowupCodeTask and closes after the reply, whether that reply succeeds or fails.
 */
package com.gu.doctorclient.tab.me;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.jsonbean.FollowupJsonBean;
import com.gu.doctorclient.R;
import com.gu.doctorclient.tab.me.task.GetFollowupCodeTask;
import com.gu.doctorclient.tab.me.task.UpdateFollowupCodeTask;
import com.leaking.slideswitch.SlideSwitch;

public class FollowUpCodeSettingActivity extends Activity implements SlideSwitch.SlideListener,GetFollowupCodeTask.GetFollowupCodeTaskDelegator,UpdateFollowupCodeTask.UpdateFollowupCodeTaskDelegator,View.OnClickListener
{
	private SlideSwitch switcher;
	private TextView code_tv;
	/**
	 * Raw JSON of the last fetch, kept so it can be saved across recreation and reparsed without
	 * another request.
	 */
	private String result;
	private Dialog loadingDialog;
	private FollowupJsonBean bean;
	
	private ImageView arrow_back;
	
	/**
	 * Becomes true when a result is loaded or restored; while it is false, leaving never sends an
	 * update.
	 */
	private boolean needCheckUpdate=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_followup_code_settings_layout);
		switcher=(SlideSwitch) findViewById(R.id.switcher);
		switcher.setSlideListener(this);
		// Gives the switch a starting position before any loaded state is applied.
		switcher.setPostion(0);
		code_tv=(TextView) findViewById(R.id.code_tv);
		arrow_back=(ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		
		// Skips the fetch when the activity is recreated with a stored result, since
		// onRestoreInstanceState rebuilds the view from it.
		if(savedInstanceState==null||savedInstanceState.getString("result")==null)
		{
		new GetFollowupCodeTask(getApplicationContext(),this).execute();
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		result=savedInstanceState.getString("result");
		if(result!=null)
		{
			updateView();
			needCheckUpdate=true;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putString("result", result);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		if(!needCheckUpdate)
		{
			finish();
		}
		else if(bean==null||switcher.getState()==bean.isList())
		{
			finish();
		}
		else
		{
			if(loadingDialog==null)
			{
				loadingDialog=DialogController.createLoadingDialogHorizontal(FollowUpCodeSettingActivity.this, "请稍后...", null);
			}
			loadingDialog.show();
			// The state goes out as the text true or false from String.valueOf, and finishing
			// waits for the task's callback.
			new UpdateFollowupCodeTask(getApplicationContext(),String.valueOf(switcher.getState()),this).execute();
		}
	}

	@Override
	public void open(int position)
	{
		Log.e("tag", "OPEN!!!");
	}

	@Override
	public void close(int position)
	{
		Log.e("tag", "CLOSE!!!");
	}

	@Override
	public void onGetFollowupCodeSuc(String result)
	{
		Log.e("TAG", "onGetFollowupCodeSuc result="+result);
		
		this.result=result;
		
		updateView();
		
		needCheckUpdate=true;
	}

	@Override
	public void onGetFollowupCodeFai(String errorstr)
	{
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_LONG).show();
		Log.e("TAG", "onGetFollowupCodeFai");
		needCheckUpdate=false;
	}
	
	private void updateView()
	{
		Gson gson=new Gson();
		try
		{
			bean=gson.fromJson(result, FollowupJsonBean.class);
		}
		catch(JsonParseException e)
		{
			// A malformed result leaves bean null, which later makes leaving skip the update.
			bean=null;
		}
		if(bean==null)
		{
			Toast.makeText(getApplicationContext(), "解析出错", Toast.LENGTH_LONG).show();
		}
		else
		{
			switcher.setState(bean.isList());
			switcher.setVisibility(View.VISIBLE);
			code_tv.setText(bean.getPersonlabel()==null?"":bean.getPersonlabel());
			code_tv.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v)
	{
		if(v.getId()==R.id.arrow_back)
		{
			// Makes the same decision as onBackPressed, so both exits behave alike.
			if(!needCheckUpdate)
			{
				finish();
			}
			else if(bean==null||switcher.getState()==bean.isList())
			{
				finish();
			}
			else
			{
				if(loadingDialog==null)
				{
					loadingDialog=DialogController.createLoadingDialogHorizontal(FollowUpCodeSettingActivity.this, "请稍后...", null);
				}
				loadingDialog.show();
				new UpdateFollowupCodeTask(getApplicationContext(),String.valueOf(switcher.getState()),this).execute();
			}
		}
	}

	@Override
	public void onUpdateFollowupCodeSuc()
	{
		if(loadingDialog!=null)
		{
			loadingDialog.dismiss();
			loadingDialog=null;
		}
		finish();
	}

	@Override
	public void onUpdateFollowupCodeFai(String errorstr)
	{
		if(loadingDialog!=null)
		{
			loadingDialog.dismiss();
			loadingDialog=null;
		}
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_LONG).show();
		finish();
	}
}
