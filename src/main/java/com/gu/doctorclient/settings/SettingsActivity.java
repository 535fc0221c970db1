/*
 * Settings menu in which each of four rows opens its own settings screen and the back arrow closes
 * the menu.
 */
package com.gu.doctorclient.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gu.doctorclient.R;

public class SettingsActivity extends Activity implements View.OnClickListener {

	private ImageView arrow_back;
	private RelativeLayout chat_layout;
	private RelativeLayout tel_layout;
	private RelativeLayout vedio_layout;
	private RelativeLayout suifang_layout;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_settings_layout);
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		chat_layout = (RelativeLayout) findViewById(R.id.chat_setting_layout);
		tel_layout = (RelativeLayout) findViewById(R.id.tel_setting_layout);
		vedio_layout = (RelativeLayout) findViewById(R.id.vedio_setting_layout);
		suifang_layout = (RelativeLayout) findViewById(R.id.suifang_setting_layout);
		chat_layout.setOnClickListener(this);
		tel_layout.setOnClickListener(this);
		vedio_layout.setOnClickListener(this);
		suifang_layout.setOnClickListener(this);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Rows map by view id: chat_setting_layout opens ChatSettingsActivity, vedio_setting_layout
	 * opens RdSettingsActivity, tel_setting_layout opens TelSettingsActivity and
	 * suifang_setting_layout opens ReportSettingsActivity. The menu stays open beneath each screen
	 * it starts, so going back from any of them returns here.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.chat_setting_layout) {
			Intent i = new Intent(getApplicationContext(),
					ChatSettingsActivity.class);
			startActivity(i);
		} else if (v.getId() == R.id.vedio_setting_layout) {
			Intent i = new Intent(getApplicationContext(),
					RdSettingsActivity.class);
			startActivity(i);
		} else if (v.getId() == R.id.tel_setting_layout) {
			Intent i = new Intent(getApplicationContext(),
					TelSettingsActivity.class);
			startActivity(i);
		} else if (v.getId() == R.id.suifang_setting_layout) {
			Intent i = new Intent(getApplicationContext(),
					ReportSettingsActivity.class);
			startActivity(i);
		} else if (v.getId() == R.id.arrow_back) {
			finish();
		}
	}

}
