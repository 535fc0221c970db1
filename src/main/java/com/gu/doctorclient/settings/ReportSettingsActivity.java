/*
 * Fetches the FREE ask-setting options with GetAskSettingInfoTask, turns each parsed
 * AskInfoJsonBean into an Item, sorts the items with ItemComparator and shows one radio button per
 * item. Clicking a button checks it, unchecks every other button and records its index. Leaving by
 * the back arrow or the back key submits the chosen item through UpdateSwitcherSettingInfoTask if
 * a choice was made. The activity finishes when that task reports either result.
 */
package com.gu.doctorclient.settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.JSONController;
import com.gu.appapplication.jsonbean.AskInfoJsonBean;
import com.gu.doctorclient.R;
import com.gu.doctorclient.settings.task.GetAskSettingInfoTask;
import com.gu.doctorclient.settings.task.UpdateSwitcherSettingInfoTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportSettingsActivity extends Activity implements
		View.OnClickListener, UpdateSwitcherSettingInfoTask.UpdateSwitcherSettingInfoTaskDelegator,
		GetAskSettingInfoTask.GetAskSettingInfoTaskDelegator {

	private LinearLayout content;
	private ImageView arrow_back;
	private Dialog dialog;
	private List<RadioButton> btnlist;

	private Dialog loadingDialog;
	private List<AskInfoJsonBean> sourcelist;
	private ArrayList<Item> configList;
	/**
	 * Index into configList of the chosen item; it stays -1 until a button is clicked.
	 */
	private int position = -1;
	/**
	 * Set only by a button click, which also sets position, so update never reads position while
	 * it is still -1.
	 */
	private boolean dataChange = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_report_settings_layout);
		content = (LinearLayout) findViewById(R.id.content_ll);
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		loadingDialog = DialogController.createLoadingDialogHorizontal(this,
				"服务配置获取中", null);
		loadingDialog.show();
		getReportTimeFromServer();
	}

	private void initServiceGroup(List<Item> list) {
		if (list != null) {
			btnlist = new ArrayList<RadioButton>();
			for (int i = 0; i < list.size(); i++) {
				RadioButton cb = (RadioButton) LayoutInflater.from(
						getApplicationContext()).inflate(
						R.layout.config_radio_item, content, false);
				// Times are given in hours and shown in days
				if (list.get(i).getTime().equals("0")) {
					cb.setText("  无");
				} else {
					// Example: "72" shows 3 days. Integer division makes "36" show 1 day.
					cb.setText("  " + Integer.valueOf(list.get(i).getTime())
							/ 24 + "天");
				}
				cb.setTextColor(getResources().getColor(R.color.black));
				// The tag is the index in the sorted configList, so onClick maps each button back
				// to its Item.
				cb.setTag(i);
				cb.setChecked(list.get(i).isShow());
				// Rows alternate between two background colours by index parity.
				if (i % 2 == 0) {
					cb.setBackgroundColor(getResources().getColor(
							R.color.item_color_c2));
				} else {
					cb.setBackgroundColor(getResources().getColor(
							R.color.item_color_c3));
				}
				cb.setOnClickListener(this);
				btnlist.add(cb);
				content.addView(cb);
			}
		}
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
		if (sourcelist != null) {
			sourcelist.clear();
		}
		if (configList != null) {
			configList.clear();
		}
		sourcelist = null;
		configList = null;
	}

	public void onClick(View v) {
		if (v.getId() == R.id.arrow_back) {
			update();
		}else if(v.getId()==R.id.config_radio_btn){
			position = (Integer)v.getTag();
			dataChange = true;
			// Only the clicked option stays checked
			for(int i=0;i<configList.size();i++){
				if(position!=i){
					System.out.println("i="+i+",false");
					configList.get(i).setShow(false);
					btnlist.get(i).setChecked(false);
				}else{
					System.out.println("i="+i+",true");
					configList.get(i).setShow(true);
					btnlist.get(i).setChecked(true);
				}
			}
		}
	}

	private void update() {
		if (dataChange){
			
			// The payload is the chosen item's id joined to true with "&"; for example, id 5 gives
			// "5&true".
			String data = configList.get(position).getId() + "&" + String.valueOf(true);
			new UpdateSwitcherSettingInfoTask(getApplicationContext(), data,
					HttpController.AskSettingType.FREE, this).execute();
			dialog = DialogController.createLoadingDialogHorizontal(this, "提交中",
					content);
			dialog.show();
		}else{
			finish();
		}
	}

	public void onBackPressed() {
		update();
	}

	private void getReportTimeFromServer() {
		GetAskSettingInfoTask task_free = new GetAskSettingInfoTask(
				getApplicationContext(), HttpController.AskSettingType.FREE,
				this);
		task_free.execute();
	}

	/**
	 * One option: its id and its time as strings, with the time in hours, and isShow as its
	 * checked state.
	 */
	public class Item {
		private String time;
		private String id;
		private boolean isShow;

		public boolean isShow() {
			return isShow;
		}

		public void setShow(boolean isShow) {
			this.isShow = isShow;
		}

		public Item(String id, String time, boolean isShow) {
			this.time = time;
			this.id = id;
			this.isShow = isShow;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}

	@Override
	public void onGetAskSettingInfoSuc(String resultstr) {
		loadingDialog.dismiss();
		if (configList == null) {
			configList = new ArrayList<Item>();
		} else {
			if (!configList.isEmpty()) {
				configList.clear();
			}
		}
		if (sourcelist == null) {
			sourcelist = new ArrayList<AskInfoJsonBean>();
		} else {
			if (!sourcelist.isEmpty()) {
				sourcelist.clear();
			}
		}
		// parseReportTimeSetting fills sourcelist and returns whether parsing succeeded. On false
		// no buttons are built, and the screen stays empty.
		boolean result = JSONController.parseReportTimeSetting(resultstr,
				sourcelist);
		if (result != false) {
			for (int i = 0; i < sourcelist.size(); i++) {
				configList.add(new Item(String.valueOf(sourcelist.get(i)
						.getId()), String.valueOf(sourcelist.get(i).getTimes()),sourcelist.get(i).getIsShow()));
			}
			// Sorting before the buttons are built keeps each button's tag equal to its index in
			// configList.
			Collections.sort(configList, new ItemComparator());
			initServiceGroup(configList);
		}
	}

	@Override
	public void onGetAskSettingInfoFai() {
		Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT)
				.show();
		loadingDialog.dismiss();
	}

	@Override
	public void onUpdateSwitcherSettingInfoSuc() {
		dialog.dismiss();
		Toast.makeText(getApplicationContext(), "更新成功", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onUpdateSwitcherSettingInfoFai() {
		// Failure also finishes the activity, so the choice is dropped after the toast.
		dialog.dismiss();
		Toast.makeText(getApplicationContext(), "更新失败", Toast.LENGTH_SHORT).show();
		finish();
	}
}
