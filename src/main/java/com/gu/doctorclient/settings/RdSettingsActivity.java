/*
 * Loads the rd configuration through GetRdSettingInfoTask, parses it in loadData and builds one
 * row per entry in updateView, each row showing a duration in minutes and a price. Tapping a row's
 * cost area opens RdSettingConfigActivityNew for that row, and onActivityResult writes the edited
 * values back into the same row. A SlideSwitch holds the on/off status, and its open and close
 * callbacks swap each row between its status label and its edit area. On leaving, a switch state
 * that differs from the server's is sent with ChangeConfigStatusTask, and the activity finishes
 * once that task reports back.
 */
package com.gu.doctorclient.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.JSONController;
import com.gu.appapplication.jsonbean.RdInfoJsonBean;
import com.gu.appapplication.jsonbean.RdInfoListJsonBean;
import com.gu.doctorclient.R;
import com.gu.doctorclient.settings.task.ChangeConfigStatusTask;
import com.gu.doctorclient.settings.task.GetRdSettingInfoTask;
import com.leaking.slideswitch.SlideSwitch;

import java.util.ArrayList;
import java.util.List;

public class RdSettingsActivity extends Activity implements View.OnClickListener,
		GetRdSettingInfoTask.GetRdSettingInfoTaskDelegator, SlideSwitch.SlideListener,
		ChangeConfigStatusTask.ChangeConfigStatusDelegator {

	private LinearLayout content_ll;
	private ImageView back;
	/**
	 * statuslist, ll_list, timetvlist, costtvlist, timestrlist, coststrlist and idlist run in
	 * parallel: updateView fills them in row order, so index i in each list refers to row i and to
	 * the tag set on that row's cost area.
	 */
	private List<TextView> statuslist;
	private TextView status_tv;

	private List<LinearLayout> ll_list;
	private LinearLayout cost_modify_layout;

	private List<TextView> timetvlist;
	private List<TextView> costtvlist;
	private List<String> timestrlist;
	private List<String> coststrlist;
	private List<String> idlist;
	private List<RdInfoJsonBean> rdinfolist;
	private TextView time_tv;
	private TextView cost_tv;
	private LinearLayout error_ll;
	private Dialog loadingDialog;
	private Dialog changeStatusDia;
	/**
	 * Row being edited. It is set from the clicked view's tag, and later from the index returned
	 * by the edit screen.
	 */
	private int clickindex = 0;
	/**
	 * Raw text of the last fetch, kept for onSaveInstanceState.
	 */
	private String resultstr = "";
	/**
	 * Switch state reported by the server. On leaving it is compared with the live switch to
	 * decide whether a status update must be sent.
	 */
	private boolean serverstatus = false;
	/**
	 * Starts true and is cleared when a non-empty list is loaded, from the server or the saved
	 * response, so no status is submitted before that.
	 */
	private boolean getfail = true;
	private SlideSwitch switcher;
	private TextView swither_status_tv;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_rd_settings_layout);
		swither_status_tv = (TextView) findViewById(R.id.swither_status_tv);
		switcher = (SlideSwitch)findViewById(R.id.switcher);
		switcher.setSlideListener(this);
		// The switch stays hidden and the error area stays gone until loadData has rows to show.
		// The loading dialog is dismissed by either the restore path or one of the fetch
		// callbacks.
		switcher.setVisibility(View.INVISIBLE);
		error_ll = (LinearLayout) findViewById(R.id.error_ll);
		error_ll.setVisibility(View.GONE);
		content_ll = (LinearLayout) findViewById(R.id.content_ll);
		loadingDialog = DialogController.createLoadingDialogHorizontal(this,
				"视频配置获取中。。。", null);
		loadingDialog.show();
		back = (ImageView) findViewById(R.id.arrow_back);
		back.setOnClickListener(this);
		// Reuse the last server response after a recreation instead of fetching again
		String savedresult = savedInstanceState == null ? null : savedInstanceState.getString("resultstr");
		if (savedresult != null && !savedresult.equals("")){
			resultstr = savedresult;
			loadingDialog.dismiss();
			loadData(resultstr);
		}else{
			getRDSettingsFromServer();
		}
		
	}

	protected void onSaveInstanceState(Bundle outState) {
		// The raw response is saved so a recreated activity rebuilds its rows from it without a
		// new request. An empty value makes the recreated activity fetch again.
		outState.putString("resultstr", resultstr);
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(outState);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked; only the result code and whether rows exist gate the
		// update. Example: an edit returning index 1, cost "30" and times "15" makes row 1 show
		// ￥30 and 15 with the minute suffix.
		if (resultCode == RESULT_OK && coststrlist != null) {
			String cost = data.getStringExtra("cost");
			String time = data.getStringExtra("times");
			// The returned index picks the row to update. coststrlist and timestrlist are updated
			// too, so the next edit of this row starts from the new cost and time.
			clickindex = data.getIntExtra("index", 0);
			coststrlist.set(clickindex, cost);
			timestrlist.set(clickindex, time);
			costtvlist.get(clickindex).setText("￥" + cost);
			timetvlist.get(clickindex).setText(time + "分钟");
			// Clearing the saved response makes a later recreation fetch again, because the stored
			// text no longer matches the edited rows.
			resultstr = "";
			System.out.println("返回suc,从database获取数据");
		} else {
			System.out.println("返回false");
		}
	}

	protected void onDestroy() {
		// Every per-row list is cleared and dropped here; onActivityResult checks coststrlist for
		// null before it touches any of them.
		super.onDestroy();
		if (costtvlist != null) {
			costtvlist.clear();
			costtvlist = null;
		}
		if (coststrlist != null) {
			coststrlist.clear();
			coststrlist = null;
		}
		if (timetvlist != null) {
			timetvlist.clear();
			timetvlist = null;
		}
		if (timestrlist != null) {
			timestrlist.clear();
			timestrlist = null;
		}
		if (ll_list != null) {
			ll_list.clear();
			ll_list = null;
		}
		if (rdinfolist != null) {
			rdinfolist.clear();
			rdinfolist = null;
		}
		if (statuslist != null) {
			statuslist.clear();
			statuslist = null;
		}
		if (idlist != null) {
			idlist.clear();
			idlist = null;
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.arrow_back) {
			// A status is submitted only when the switch was moved away from the server's value
			// and a list is loaded. The activity then stays open until the task's callback
			// finishes it; otherwise it closes at once.
			if((switcher.getState() != serverstatus)&&!getfail ){
				new ChangeConfigStatusTask(getApplicationContext(),
						"shipinzixun", getStatusStr(), this).execute();
				changeStatusDia = DialogController.createLoadingDialogHorizontal(
						this, "更新提交中。。。", content_ll);
				changeStatusDia.show();
			}else{
				finish();
			}

		} else if (v.getId() == R.id.cost_modify_layout) {
			// The tag is the row index that updateView set.
			clickindex = (Integer) v.getTag();
			startRdSettingConfigActivity();
		}
	}
	
	
	/**
	 * Maps the switch on to "install" and off to "uninstall", which is the value
	 * ChangeConfigStatusTask is given.
	 */
	private String getStatusStr(){
		return switcher.getState()?"install":"uninstall";
		
	}

	private void startRdSettingConfigActivity() {
		Intent i = new Intent(getApplicationContext(),
				RdSettingConfigActivityNew.class);
		// The index is sent along and returned by the edit screen, so the result updates the row
		// that was opened.
		i.putExtra("index", clickindex);
		i.putExtra("id", idlist.get(clickindex));
		i.putExtra("times", timestrlist.get(clickindex));
		i.putExtra("cost", coststrlist.get(clickindex));
		startActivityForResult(i, 0);
	}

	private void getRDSettingsFromServer() {
		GetRdSettingInfoTask task_rd = new GetRdSettingInfoTask(
				getApplicationContext(), this);
		task_rd.execute();
	}

	public void onGetRdSettingInfoSuc(String resultstr) {
		Log.e("result", "result=" + resultstr);
		getfail = false;
		loadingDialog.dismiss();
		// Kept so that onSaveInstanceState can store it.
		this.resultstr = resultstr;
		loadData(resultstr);
	}

	public void onGetRdSettingInfoFai(String errorstr) {
		// Leaving getfail true means leaving the screen never submits a status after a failed
		// fetch.
		getfail = true;
		loadingDialog.dismiss();
		error_ll.setVisibility(View.VISIBLE);
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_LONG)
				.show();
	}

	private void loadData(String resultstr){
		// An empty response is ignored and leaves the views as they are.
		if (!resultstr.equals("")) {
			if(rdinfolist==null){
				rdinfolist = new ArrayList<RdInfoJsonBean>();
			}else{
				rdinfolist.clear();
			}
			RdInfoListJsonBean bean = JSONController
					.parseRdSetting(resultstr);
			// If parsing yields null, rdinfolist stays the emptied list, and the else branch below
			// shows the error area.
			if (bean != null) {
				rdinfolist = bean.getPersonlabel();
				serverstatus = bean.isList();
			}
			if (rdinfolist != null && !rdinfolist.isEmpty()) {
				updateView(rdinfolist);
				getfail = false;
				switcher.setVisibility(View.VISIBLE);
				// The switch is moved only when it differs from the server's value.
				if (switcher.getState() != serverstatus){
					switcher.setState(serverstatus);
				}
				error_ll.setVisibility(View.GONE);
			} else {
				switcher.setVisibility(View.INVISIBLE);
				error_ll.setVisibility(View.VISIBLE);
				getfail = true;
			}
		}
	}
	
	public void updateView(List<RdInfoJsonBean> list) {
		if (list != null && !list.isEmpty()) {
			if(costtvlist==null){
				costtvlist = new ArrayList<TextView>();
			}else{
				costtvlist.clear();
			}
			if(timetvlist==null){
				timetvlist = new ArrayList<TextView>();
			}else{
				timetvlist.clear();
			}
			if(timestrlist==null){
				timestrlist = new ArrayList<String>();
			}else{
				timestrlist.clear();
			}
			if(coststrlist==null){
				coststrlist = new ArrayList<String>();
			}else{
				coststrlist.clear();
			}
			if(statuslist==null){
				statuslist = new ArrayList<TextView>();
			}else{
				statuslist.clear();
			}
			if(idlist==null){
				idlist = new ArrayList<String>();
			}else{
				idlist .clear();
			}
			if(ll_list==null){
				ll_list = new ArrayList<LinearLayout>();
			}else{
				ll_list .clear();
			}
			
			LayoutInflater from = LayoutInflater.from(getApplicationContext());
			// Each row is inflated without being attached and then appended to content_ll. Its
			// status label starts hidden and its cost area visible, which matches the switched-on
			// layout.
			for (int i = 0; i < list.size(); i++) {
				View childview = from.inflate(
						R.layout.doctor_rd_settings_layout_item, content_ll,
						false);
				status_tv = (TextView) childview
						.findViewById(R.id.switch_title_tv);
				status_tv.setVisibility(View.INVISIBLE);
				statuslist.add(status_tv);
				time_tv = (TextView) childview.findViewById(R.id.time_tv);
				time_tv.setText(list.get(i).getTimes() + "分钟");
				timetvlist.add(time_tv);
				timestrlist.add(String.valueOf(list.get(i).getTimes()));
				idlist.add(String.valueOf(list.get(i).getId()));
				cost_modify_layout = (LinearLayout) childview
						.findViewById(R.id.cost_modify_layout);
				cost_modify_layout.setVisibility(View.VISIBLE);
				// The row index is stored as the tag so onClick can find this row's entries in the
				// parallel lists.
				cost_modify_layout.setTag(i);
				cost_modify_layout.setOnClickListener(this);
				ll_list.add(cost_modify_layout);
				cost_tv = (TextView) childview.findViewById(R.id.cost_tv);
				cost_tv.setText("￥" + list.get(i).getRd_amount());
				costtvlist.add(cost_tv);
				coststrlist.add(String.valueOf(list.get(i).getRd_amount()));
				content_ll.addView(childview);

			}
		}
	}

	/**
	 * Loops over rdinfolist's size and relies on statuslist and ll_list holding one entry per
	 * item, as updateView built them. Open shows each row's cost area and hides its status label;
	 * closed does the reverse.
	 */
	private void onSwitherStatusChanged(boolean open) {
		if (open) {
			swither_status_tv.setText("已开启");
			for (int i = 0; i < rdinfolist.size(); i++) {
				statuslist.get(i).setVisibility(View.INVISIBLE);
				ll_list.get(i).setVisibility(View.VISIBLE);
			}

		} else {
			swither_status_tv.setText("已关闭");
			for (int i = 0; i < rdinfolist.size(); i++) {
				statuslist.get(i).setVisibility(View.VISIBLE);
				ll_list.get(i).setVisibility(View.INVISIBLE);
			}
		}
	}

	public void onBackPressed() {
		// Uses the same rule as the back arrow in onClick: submit a changed status and wait for
		// the callback, or close at once.
		if((switcher.getState() != serverstatus)&&!getfail ){
		new ChangeConfigStatusTask(getApplicationContext(),
				"shipinzixun", getStatusStr(), this).execute();
		changeStatusDia = DialogController.createLoadingDialogHorizontal(
				this, "更新提交中。。。", content_ll);
		changeStatusDia.show();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void open(int position) {
		onSwitherStatusChanged(true);
	}

	@Override
	public void close(int position) {
		onSwitherStatusChanged(false);
	}

	@Override
	public void onChangeConfigStatusSuc() {
		changeStatusDia.dismiss();
		finish();
		
	}

	@Override
	public void onChangeConfigStatusFai(String errorstr) {
		changeStatusDia.dismiss();
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT)
		.show();
		finish();
	}
}
