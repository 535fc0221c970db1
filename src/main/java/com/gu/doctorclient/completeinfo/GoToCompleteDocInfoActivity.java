/*
 * Entry screen with three actions. One opens CompleteDocInfoFirstActivity, one finishes this
 * screen, and one logs out by overwriting the saved cookie string and restarting at LoginActivity
 * in a fresh task.
 */
package com.gu.doctorclient.completeinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gu.appapplication.data.DataManager;
import com.gu.doctorclient.R;
import com.gu.doctorclient.login.LoginActivity;

public class GoToCompleteDocInfoActivity extends Activity implements View.OnClickListener{

	private TextView relogin_tv;//重新登录
	private ImageView arrow_back;//返回按钮
	private TextView complete_doc_info_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.go_to_complete_doctor_info_layout);
		
		relogin_tv = (TextView) findViewById(R.id.relogin_tv);
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		relogin_tv.setOnClickListener(this);
		arrow_back.setOnClickListener(this);
		
		complete_doc_info_tv = (TextView) findViewById(R.id.complete_doc_info_tv);
		complete_doc_info_tv.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.complete_doc_info_tv){
			// This screen is not finished here, so Back from the first form step returns to it.
			Intent intent = new Intent(getApplicationContext(), CompleteDocInfoFirstActivity.class);
			startActivity(intent);
		}
		else if(v.getId() == R.id.arrow_back){
			this.finish();
		}
		else if(v.getId() == R.id.relogin_tv){
			 // The stored cookie string is overwritten before the login screen starts, so the next
			 // screen does not reuse the old session value.
			 DataManager.getInstance().saveCookieStr(getApplicationContext(), "");
			 Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			 // CLEAR_TASK with NEW_TASK removes every activity in the current task, including this
			 // one, so Back from login cannot return here.
			 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
			 startActivity(intent);
		}
	}
}
