/*
 * Waits three seconds, then either opens HelpFragmentActivity on first use or routes by stored
 * login state. A Timer posts message 1 to a main-thread handler; onPause cancels both, and
 * onResume restarts the full wait until it has finished once. init sends logged-out users to login
 * and cookie status "3" or "2" to the main screen. Everyone else goes through GetCheckStatusTask,
 * whose callbacks pick the next screen or show a retry dialog.
 */
package com.gu.doctorclient.firstloading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.data.DataManager;
import com.gu.doctorclient.R;
import com.gu.doctorclient.completeinfo.GoToCompleteDocInfoActivity;
import com.gu.doctorclient.help.HelpFragmentActivity;
import com.gu.doctorclient.login.LoginActivity;
import com.gu.doctorclient.main.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

public class FirstLoadingActivity extends Activity  implements GetCheckStatusTask.GetCheckStatusTaskDelegator,View.OnClickListener{

	private Dialog dialog;
	private Timer timer;
	/**
	 * Set once the handler has handled the delay message; after that onResume no longer restarts
	 * the timer, even though onPause set it to null.
	 */
	private boolean delayDone = false;
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			delayDone = true;
			String str = DataManager.getInstance().getHelpShowFlag(getApplicationContext());
			// A missing, empty or "false" flag means help has not been shown. The flag is saved as
			// "true" first, so the next launch skips help.
			if(str == null || str.equals("") || str.equals("false")){
				DataManager.getInstance().saveHelpShowFlag(getApplicationContext(), "true");
				startActivity(new Intent(getApplicationContext(), HelpFragmentActivity.class));
				finish();
			}
			else{
				init();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firstloading_layout);
		DataManager.getInstance().saveClientType(getApplicationContext(), "D");
		timer = new Timer();
		timer.schedule(new DelayTimerTask(), 3000);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, when timer is already set, so this check stops
		// a second schedule; it only fires after a pause has cancelled the first timer.
		if(timer == null && !delayDone){
			timer = new Timer();
			timer.schedule(new DelayTimerTask(), 3000);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		// Drops a delay message the timer may already have posted, so a paused screen cannot
		// navigate.
		handler.removeMessages(1);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void init(){
		if(isLogin())
		{
			//已经登录了
			if(isDoctor()){
				//已经是医生了
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				sendBroadcast(new Intent("finish"));
				startActivity(intent);
				finish();
			}else{
				//执行获取状态来判断跳转到那个页面
				new GetCheckStatusTask(getApplicationContext(), this).execute();
			}
		}else{
			//没登录
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			sendBroadcast(new Intent("finish"));
			startActivity(intent);
			finish();
		}
	}
	private boolean isLogin(){
		String cookie = DataManager.getInstance().getCookieId(getApplicationContext());
		if(cookie == null || cookie.equals("")) return false;
		return true;
	}
	
	private boolean isDoctor(){
		String result = DataManager.getInstance().getStatusFromCookie(getApplicationContext());
		// onGetSuc rewrites the cookie status to "2" on result 3, so a user approved once passes
		// this check and skips the status request on the next launch.
		return result.equals("3") || result.equals("2");
	}
	
	class DelayTimerTask extends TimerTask{
		@Override
		public void run() {
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onGetSuc(int result) {
		// Values outside 0 to 3 match no case, so nothing is started and this screen stays open.
		switch(result){
		case 0:
			Intent intent = new Intent(getApplicationContext(), GoToCompleteDocInfoActivity.class);
			startActivity(intent);
			finish();
			break;
		case 1:
			//待审核
			Intent intent1 = new Intent(getApplicationContext(), CheckInfoResultActivity.class);
			intent1.putExtra("result", "1");
			startActivity(intent1);
			finish();
			break;
		case 2:
			//认证未通过
			Intent intent2 = new Intent(getApplicationContext(), CheckInfoResultActivity.class);
			intent2.putExtra("result", "2");
			startActivity(intent2);
			finish();
			break;
		case 3:
			//认证通过
			//改变cookie
			DataManager.getInstance().changeStatusCookie(getApplicationContext(), "2");
			Intent intent3 = new Intent(getApplicationContext(), CheckInfoResultActivity.class);
			intent3.putExtra("result", "3");
			startActivity(intent3);
			finish();
			break;
		}
		
	}
	@Override
	public void onGetFai() {
		// This activity is the dialog's click listener, and onClick below handles its exit and
		// retry views.
		dialog = DialogController.createRetryOrExitConnectionDialog(this, this, null);
		dialog.show();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.exit_tv){
			dialog.dismiss();
			finish();
		}
		else if(v.getId() == R.id.retry_tv){
			dialog.dismiss();
			new GetCheckStatusTask(getApplicationContext(), this).execute();
		}
	}

}
