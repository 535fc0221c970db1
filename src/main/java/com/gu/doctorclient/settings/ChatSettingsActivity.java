/*
 * Entry screen for chat settings: one row opens the one-off settings screen, another opens the
 * LONG-type settings screen, and the back arrow closes it. The rows and the arrow all use this
 * activity as their click listener, and onClick tells them apart by view id.
 */
package com.gu.doctorclient.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gu.doctorclient.R;

/**
 * 医生端 功能设置主界面（单次服务、专属医生两个设置选项）
 */
public class ChatSettingsActivity extends Activity implements View.OnClickListener {

	private RelativeLayout once_setting_layout, private_doctor_setting_layout;
	private ImageView arrow_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.doctor_chat_settings_layout);

		arrow_back = (ImageView) this.findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);

		once_setting_layout = (RelativeLayout) this.findViewById(R.id.once_setting_layout);
		private_doctor_setting_layout = (RelativeLayout) this.findViewById(R.id.private_doctor_setting_layout);

		once_setting_layout.setOnClickListener(this);
		private_doctor_setting_layout.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void getData(View view) {

	}

	@Override
	public void onClick(View v) {
		// Both screens start without waiting for a result; each one uploads its own changes before
		// closing, so nothing here needs refreshing.
		if (v.getId() == R.id.once_setting_layout) {
			Intent intent = new Intent(getApplicationContext(), ChatOnceSettingsActivity.class);

			startActivity(intent);
		} else if (v.getId() == R.id.private_doctor_setting_layout) {
			Intent intent = new Intent(getApplicationContext(), ChatPrivateDoctorSettingsActivity.class);

			startActivity(intent);
		} else if (v.getId() == R.id.arrow_back) {
			finish();
		}
	}

}
