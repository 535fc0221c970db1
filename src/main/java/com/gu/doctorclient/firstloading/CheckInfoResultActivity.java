/*
 * Shows one of three result screens chosen by the "result" string extra and routes the user on
 * from there. onCreate picks the layout, the matching init method binds only that layout's views
 * to this activity as click listener, and onClick dispatches on view id. A click returns to
 * profile completion, clears the cookie string and opens login, opens the main screen, or just
 * closes this activity.
 */
package com.gu.doctorclient.firstloading;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gu.appapplication.data.DataManager;
import com.gu.doctorclient.R;
import com.gu.doctorclient.completeinfo.CompleteDocInfoFirstActivity;
import com.gu.doctorclient.login.LoginActivity;
import com.gu.doctorclient.main.MainActivity;

public class CheckInfoResultActivity extends Activity implements View.OnClickListener{

	/**
	 * Only the fields of the inflated layout are assigned and the others stay null; onClick
	 * compares view ids and never reads these fields.
	 */
	private ImageView arrow_back1, arrow_back2, arrow_back3;
	private TextView recomplete_tv,relogin1_tv, relogin2_tv, relogin3_tv;
	private TextView start_use_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String result = getIntent().getStringExtra("result");
		// "2" selects the not-passed layout, "1" the audit layout and "3" the success layout. Any
		// other value sets no content view and registers no listeners.
		if(result.equals("2")){
			initNotPassLayout();
			System.out.println("未通过");
		}
		else if(result.equals("1")){
			System.out.println("待审核");
			initAuditLayout();
		}
		else if(result.equals("3")){
			System.out.println("通过");
			initSucLayout();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initNotPassLayout(){
		setContentView(R.layout.check_notpass_layout);
		arrow_back2 = (ImageView) findViewById(R.id.arrow_back2);
		arrow_back2.setOnClickListener(this);
		recomplete_tv = (TextView) findViewById(R.id.recomplete_tv);
		relogin2_tv = (TextView) findViewById(R.id.relogin2_tv);
		recomplete_tv.setOnClickListener(this);
		relogin2_tv.setOnClickListener(this);
	}
	
	private void initAuditLayout(){
		setContentView(R.layout.check_audit_layout);
		arrow_back1 = (ImageView) findViewById(R.id.arrow_back1);
		arrow_back1.setOnClickListener(this);
		relogin1_tv = (TextView) findViewById(R.id.relogin1_tv);
		relogin1_tv.setOnClickListener(this);
	}
	
	private void initSucLayout(){
		setContentView(R.layout.check_suc_layout);
		relogin3_tv = (TextView) findViewById(R.id.relogin3_tv);
		relogin3_tv.setOnClickListener(this);
		arrow_back3 = (ImageView) findViewById(R.id.arrow_back3);
		arrow_back3.setOnClickListener(this);
		start_use_tv = (TextView) findViewById(R.id.start_use_tv);
		start_use_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.recomplete_tv){
			Intent intent = new Intent(getApplicationContext(), CompleteDocInfoFirstActivity.class);
			startActivity(intent);
			finish();
		}
		else if(v.getId() == R.id.relogin2_tv){
			// Replaces the stored cookie string with an empty one before login opens, so the login
			// screen does not start with the old cookie.
			DataManager.getInstance().saveCookieStr(getApplicationContext(), "");
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			finish();
		}
		else if(v.getId() == R.id.relogin1_tv){
			DataManager.getInstance().saveCookieStr(getApplicationContext(), "");
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			finish();
		}
		else if(v.getId() == R.id.arrow_back1){
			this.finish();
		}
		else if(v.getId() == R.id.arrow_back2){
			this.finish();
		}
		else if(v.getId() == R.id.arrow_back3){
			this.finish();
		}
		else if(v.getId() == R.id.start_use_tv){
			// start_use_tv exists only in the success layout, so only the passed state can reach
			// the main screen from here.
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(intent);
			finish();
		}
		else if(v.getId() == R.id.relogin3_tv){
			DataManager.getInstance().saveCookieStr(getApplicationContext(), "");
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			finish();
		}
		
	}

}
