/*
 * Hosts the first-run help pages and switches between them by the fragment tags "0" to "2". When
 * the last page's button is tapped, it records that help has been shown and then routes the user.
 * A user who is not logged in goes to LoginActivity, and a logged-in user with status "2" or "3"
 * goes to MainActivity. For other logged-in users, GetCheckStatusTask fetches a check status, and
 * onGetSuc picks the next screen from it.
 */
package com.gu.doctorclient.help;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.gu.appapplication.data.DataManager;
import com.gu.doctorclient.R;
import com.gu.doctorclient.completeinfo.GoToCompleteDocInfoActivity;
import com.gu.doctorclient.firstloading.CheckInfoResultActivity;
import com.gu.doctorclient.firstloading.GetCheckStatusTask;
import com.gu.doctorclient.login.LoginActivity;
import com.gu.doctorclient.main.MainActivity;

public class HelpFragmentActivity extends FragmentActivity implements View.OnClickListener,
		GetCheckStatusTask.GetCheckStatusTaskDelegator {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity_layout);
		
		// The first page gets tag "0"; changeFragment and clearFragment find pages only through
		// these string tags.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_layout,
				HelpFragment.getInstance("0"),"0").commit();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.left){
			int index = (Integer)v.getTag();
			// Arguments are evaluated left to right, so on page 1 this calls changeFragment(1, 0):
			// the old index first, then the decremented one.
			changeFragment(index,--index);
		}else if(v.getId() == R.id.right){
			int index = (Integer)v.getTag();
			changeFragment(index,++index);
		}else if(v.getId() == R.id.start_to_use_tv){
			// Pages are removed only on the branches that finish at once; while the status check
			// runs, the last page stays visible.
			if(!isLogin() || isDoctor()){
				clearFragment();
			}
			startToUse();
		}
	}
	
	
	/**
	 * 隐藏当前页，显示或添加下一页
	 */
	private void changeFragment(int curIndex,int nextIndex){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// Pages are hidden rather than removed, so returning to a visited page shows the same
		// instance with its view intact.
		Fragment curfragmetn = getSupportFragmentManager().findFragmentByTag(String.valueOf(curIndex));
		Fragment nextfragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(nextIndex));
		if(curfragmetn != null){
			ft.hide(curfragmetn);
			Log.i("tag", "hide curfragment !!!!");
		}
		if(nextfragment == null){
			ft.add(R.id.content_layout, HelpFragment.getInstance(String.valueOf(nextIndex)),
					String.valueOf(nextIndex)).commit();
			Log.i("tag", "add new fragment !!!!");
		}else {
			ft.show(nextfragment).commit();
		}
	}
	private void clearFragment(){
		// Tags 0 to 2 cover the three pages; a tag with no fragment is skipped.
		for(int i=0;i<3;i++){
			Fragment f = getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
			if(f!=null){
				getSupportFragmentManager().beginTransaction().remove(f).commit(); 
			}
		}
	}
	
	/**
	 * 第一次安装使用，点击按钮进入
	 */
	private void startToUse(){
		// The flag is saved before routing, so it is set on every branch, including the one that
		// waits for the network.
		DataManager.getInstance().saveHelpShowFlag(getApplicationContext(),"true");
		if(isLogin()){
			if(isDoctor()){
				Intent intent = new Intent(getApplicationContext(),MainActivity.class);
				startActivity(intent);
				finish();
			}else {
				new GetCheckStatusTask(getApplicationContext(),this).execute();
			}
		}else{
			//未登录，跳去登录界面
			Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
			this.sendBroadcast(new Intent("finish"));
			startActivity(intent);
			finish();
		}
	}
	
	/*
	 * 根据用户信息中的id字段，判断是否登陆，登陆:true,否则:false
	 */
	private boolean isLogin(){
		// Logged in means the stored cookie id is non-null and non-empty.
		String cookie = DataManager.getInstance().getCookieId(getApplicationContext());
		if(cookie != null && !cookie.equals("")){
			return true;
		}else{
			return false;
		}
	}
	/*
	 *  判断该用户是否为医生
	 */
	private boolean isDoctor(){
		// The stored status must be non-null here; only "2" and "3" count as a doctor.
		String result = DataManager.getInstance().getStatusFromCookie(getApplicationContext());
		if(result.equals("3")
				|| result.equals("2")){
			return true;
		}else {
			return false;
		}
	}

	@Override
	public void onGetSuc(int result) {
		// Code 0 opens the complete-info screen, and codes 1 to 3 open CheckInfoResultActivity
		// with the code as a string extra. Code 3 also stores status "2", so a later isDoctor
		// returns true. Any other code leaves this activity open.
		switch (result) {
		case 0:
			Intent intent =new Intent(getApplicationContext(),GoToCompleteDocInfoActivity.class);
			startActivity(intent);
			finish();
			break;
		case 1:
			Intent intent1 =new Intent(getApplicationContext(),CheckInfoResultActivity.class);
			intent1.putExtra("result", "1");
			startActivity(intent1);
			finish();
			break;
		case 2:
			Intent intent2 =new Intent(getApplicationContext(),CheckInfoResultActivity.class);
			intent2.putExtra("result", "2");
			startActivity(intent2);
			finish();
			break;
		case 3: 
			DataManager.getInstance().changeStatusCookie(getApplicationContext(), "2");
			Intent intent3 =new Intent(getApplicationContext(),CheckInfoResultActivity.class);
			intent3.putExtra("result", "3");
			startActivity(intent3);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onGetFai() {
		// On failure the last page stays, so tapping start again retries the check.
		Toast.makeText(getApplicationContext(), "请检查您的网络", Toast.LENGTH_SHORT).show();
	}
}
