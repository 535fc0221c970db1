/*
 * Shows the doctor's withdrawable balance. Each onResume shows a loading dialog and runs
 * GetBalanceTask, and its callbacks toggle between the balance row and a status text. The withdraw
 * button reads that on-screen state to decide whether to open GetMoneyActivity or show a toast, so
 * the last fetch result decides whether withdrawal is allowed.
 */
package com.gu.doctorclient.tab.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.jsonbean.MessageJsonBean;
import com.gu.doctorclient.R;
import com.gu.doctorclient.tab.me.task.GetBalanceTask;

/*
 * 我的财务界面
 * 
 * @see Activity
 * */
public class MyFinanceActivity extends Activity implements View.OnClickListener,GetBalanceTask.GetBalanceTaskDelegator{
	private ImageView arrow_back;
	private TextView getmoney,balance_tv,status_tv;
	private RelativeLayout detail_1_rl;
	private RelativeLayout top;
	private Dialog loadingDia;
	private LinearLayout balance_ll;
	/**
	 * Holds the last successful balance response.
	 */
	private MessageJsonBean bean;// 医生的账户信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfinance_layout);
		top=(RelativeLayout)findViewById(R.id.top);
		detail_1_rl = (RelativeLayout)findViewById(R.id.detail_1_rl);
		detail_1_rl.setOnClickListener(this);
		arrow_back = (ImageView)findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		getmoney = (TextView)findViewById(R.id.getmoney);
		getmoney.setOnClickListener(this);
		balance_tv = (TextView) findViewById(R.id.balance_tv);
		status_tv = (TextView) findViewById(R.id.status_tv);
		balance_ll = (LinearLayout) findViewById(R.id.balance_ll);

	}

	/**
	 * The balance is fetched again on every resume, so returning from the withdrawal screens
	 * refreshes it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	 //显示加载框
		if (loadingDia != null && loadingDia.isShowing()) {
			loadingDia.dismiss();
		}
		loadingDia = DialogController.createLoadingDialogHorizontal(this, "获取数据中", top);
		loadingDia.show();
	 //联网获取现有余额
		new GetBalanceTask(getApplicationContext(),this).execute();
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing here keeps a still-open dialog from outliving the activity's window.
		if (loadingDia != null) {
			loadingDia.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.arrow_back){
			finish();
		}else if(v.getId()== R.id.getmoney){
			// Visible status text means the last fetch failed or returned a false status. The
			// balance check then compares the text exactly, so only the string "0" is blocked; for
			// example, "0.00" goes through.
			if(status_tv.getVisibility()==View.VISIBLE)//不能提现的情况
			{
				Toast.makeText(getApplicationContext(),
						"您暂时无法提现", Toast.LENGTH_SHORT).show();
			}
			else if(balance_tv.getText().toString().equals("0")){
				Toast.makeText(getApplicationContext(),
						"您的余额为零，无法提现", Toast.LENGTH_SHORT).show();
			}
			else{
			Intent it= new Intent(getApplicationContext(),GetMoneyActivity.class);
			startActivity(it);}
		}else if (v.getId()== R.id.detail_1_rl){
			startActivity(new Intent(getApplicationContext(),MyFinanceDetailActivity.class));
		}
	}
	
	/*
	 * 获取余额成功，处理逻辑
	 * */
	@Override
	public void onGetBalanceSuc(MessageJsonBean bean) {
		loadingDia.dismiss();
		// A true status shows the message text as the balance. A false status hides the balance
		// and shows "0" in the status text, which also blocks withdrawal in onClick.
		if(bean.isStatus())
		{
			status_tv.setVisibility(View.GONE);
			balance_ll.setVisibility(View.VISIBLE);
			balance_tv.setText(bean.getMessage());
		}else{
			balance_ll.setVisibility(View.GONE);
			status_tv.setVisibility(View.VISIBLE);
			status_tv.setText("0");
		}
		this.bean=bean;
	}
	/*
	 * 获取余额失败，处理逻辑
	 * */
	@Override
	public void onGetBalanceFai() {
		// A failed fetch shows the status text, so the withdraw button reports that withdrawal is
		// unavailable until a later resume succeeds.
		balance_ll.setVisibility(View.GONE);
		status_tv.setVisibility(View.VISIBLE);
		status_tv.setText("获取失败");
		loadingDia.dismiss();
		Toast.makeText(getApplicationContext(),
				"请检查您的网络", Toast.LENGTH_SHORT).show();
	}
}
