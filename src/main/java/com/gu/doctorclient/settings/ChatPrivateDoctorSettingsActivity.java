/*
 * Lets the doctor switch each service option of the LONG setting type on or off and open a screen
 * to edit its fee. onCreate shows a loading dialog and starts GetAskSettingInfoTask. On success,
 * the reply is parsed into askinfolist, and updateView builds one row per entry, keeping each
 * row's switch, fee label and fee layout in lists that share the entry's index. Switch callbacks
 * show or hide the fee layout at that index. On back, changed switch states are sent with
 * UpdateSwitcherSettingInfoTask, and both of its callbacks close the screen.
 */
package com.gu.doctorclient.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.AnimationController;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.JSONController;
import com.gu.appapplication.controller.StringUtil;
import com.gu.appapplication.jsonbean.AskInfoJsonBean;
import com.gu.doctorclient.R;
import com.gu.doctorclient.settings.task.GetAskSettingInfoTask;
import com.gu.doctorclient.settings.task.UpdateSwitcherSettingInfoTask;
import com.leaking.slideswitch.SlideSwitch;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 医生端 专属医生服务设置功能主界面
 * 
 *         实现原理： 1.每个专属医生服务设置项为动态生成 2.打开该界面时从服务端获取askinfolist
 *         3.有几个对象就生成几个条目 4.点击条目中对应的设置switcher
 *         ，改变服务开启状态5.若服务关闭，则隐藏该项对应的费用设置地段，否则反之 6.点击‘返回’时将设置项是否开启/关闭上传服务端进行设置更改
 * 
 */
public class ChatPrivateDoctorSettingsActivity extends Activity implements View.OnClickListener,
		UpdateSwitcherSettingInfoTask.UpdateSwitcherSettingInfoTaskDelegator,
		GetAskSettingInfoTask.GetAskSettingInfoTaskDelegator, SlideSwitch.SlideListener {

	private static final String TAG = "ChatPrivateDoctorSettingsActivity";

	/**
	 * These hold the views of the row most recently inflated by updateView; the lists below keep
	 * every row.
	 */
	TextView time_tv, cost_tv;
	ImageView back;
	SlideSwitch switcher;
	/**
	 * onClick sets the jump_* values from the tapped row, and startCostActivity sends them as
	 * extras.
	 */
	String cost, jump_servicetype, jump_id, jump_times,jump_type;
	boolean dataEmpty;

	LinearLayout cost_modify_layout, content_ll;
	private static final int DISMISS_SUC = 0x11;
	private static final int DISMISS_FAI = 0x12;

	/**
	 * These lists are filled by updateView with one element per row at the same index; askinfolist
	 * holds the parsed entries and is the baseline for detecting switch changes and the source of
	 * the fee sent to the cost screen.
	 */
	List<SlideSwitch> swlist;
	List<AskInfoJsonBean> askinfolist;
	List<TextView> costtvlist;
	List<LinearLayout> ll_list;
	List<String> timestrlist;

	private Dialog loadingDialog;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == DISMISS_FAI) {
				// 提示更新结果，并刷新页面
				if (updateDialog != null) {
					updateDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "请检查网络,设置失败", Toast.LENGTH_SHORT).show();
			} else if (msg.what == DISMISS_SUC) {
				if (updateDialog != null) {
					updateDialog.dismiss();
				}
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.doctor_chat_settings_private_layout);

		content_ll = (LinearLayout) this.findViewById(R.id.content_ll);
		// 连接服务端，获取数据，初始化页面
		loadingDialog = DialogController.createLoadingDialogHorizontal(ChatPrivateDoctorSettingsActivity.this, "服务配置获取中", null);
		back = (ImageView) this.findViewById(R.id.arrow_back);
		back.setOnClickListener(this);
		// The dialog stays up until one of the fetch callbacks dismisses it; both callbacks use
		// loadingDialog, so it is created before the fetch starts.
		loadingDialog.show();
		getPrivateDoctorFromServer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each list is null until a successful fetch reaches updateView or onGetAskSettingInfoSuc,
		// hence the null checks before clearing.
		if (costtvlist != null) {
			costtvlist.clear();
		}
		if (swlist != null) {
			swlist.clear();
		}
		if (ll_list != null) {
			ll_list.clear();
		}
		if (timestrlist != null) {
			timestrlist.clear();
		}
		if (askinfolist != null) {
			askinfolist.clear();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// 更新数据
	public void updateView(List<AskInfoJsonBean> list) {
		// The lists are reused and cleared so a repeated call starts them empty; views already
		// added to content_ll are not removed here.
		if (swlist == null) {
			swlist = new ArrayList<SlideSwitch>();
		} else {
			swlist.clear();
		}
		if (costtvlist == null) {
			costtvlist = new ArrayList<TextView>();
		} else {
			costtvlist.clear();
		}

		if (timestrlist == null) {
			timestrlist = new ArrayList<String>();
		} else {
			timestrlist.clear();
		}
		if (ll_list == null) {
			ll_list = new ArrayList<LinearLayout>();
		} else {
			ll_list.clear();
		}
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		for (int i = 0; i < list.size(); i++) {
			// Inflating with content_ll as parent but attachToRoot false gives the row the
			// parent's layout params, while addView attaches it at the end of the loop.
			View view = inflater.inflate(R.layout.doctor_chat_settings_layout_item, content_ll, false);
			// Even rows use item_color_c1 and odd rows item_color_c2.
			if (i % 2 == 0) {
				view.setBackgroundColor(getResources().getColor(R.color.item_color_c1));
			} else {
				view.setBackgroundColor(getResources().getColor(R.color.item_color_c2));
			}
			time_tv = (TextView) view.findViewById(R.id.time_tv);
			// Unlike the one-off screen, the duration text stays visible here.
			time_tv.setText(StringUtil.parseHoursToShowTime(list.get(i).getTimes()));

			timestrlist.add(String.valueOf(list.get(i).getTimes()));
			switcher = (SlideSwitch) view.findViewById(R.id.switcher);
			// The row index stored on the switch comes back as position in open and close, which
			// index ll_list.
			switcher.setPostion(i);
			switcher.setSlideListener(this);
			swlist.add(switcher);

			cost_modify_layout = (LinearLayout) view.findViewById(R.id.cost_modify_layout);
			// The tag holds the row index that onClick reads to select the entry and fee label.
			cost_modify_layout.setTag(i);
			cost_modify_layout.setOnClickListener(this);
			ll_list.add(cost_modify_layout);
			cost_tv = (TextView) view.findViewById(R.id.cost_tv);
			cost_tv.setText("￥" + list.get(i).getAmount());
			costtvlist.add(cost_tv);

			// The fetched on/off state is applied before the row is attached to the screen.
			changSWiv(list.get(i).getIsShow(), switcher, cost_modify_layout);

			content_ll.addView(view);
		}
	}

	// 改变switcher 对应的费用展示，费用设置布局状态
	private void changSWiv(boolean isopen, SlideSwitch sw, LinearLayout modifyll) {
		// When isopen is true, only the fee layout is shown and animated, leaving the switch as
		// inflated; when false, the switch is set off and the layout hidden.
		if (isopen) {
			modifyll.setVisibility(View.VISIBLE);
			AnimationController.addScaleAnimation(modifyll);
		} else {
			sw.setState(false);
			modifyll.setVisibility(View.GONE);
		}
	}

	private Dialog updateDialog;

	// 返回时若开关有改动则更新服务端的设置数据，否则直接结束
	private void finishUpdateServerData() {
		// askinfolist is null until a fetch succeeds, and then the screen just closes. Otherwise
		// each entry whose fetched isShow differs from its switch adds "id&state,". For example,
		// entry 3 turned off gives "3&false,", and any non-empty result is uploaded behind a
		// dialog.
		if (askinfolist != null) {
			String flag = "";
			for (int i = 0; i < askinfolist.size(); i++) {
				if (!askinfolist.get(i).getIsShow().equals(getChecked(i))) {
					flag += askinfolist.get(i).getId() + "&" + getChecked(i) + ",";
				}
			}
			if (!flag.equals("")) {// 只有存在改变则更新
				updateDialog = DialogController.createLoadingDialogHorizontal(ChatPrivateDoctorSettingsActivity.this, "设置中",
						null);
				updateDialog.show();
				startUpdateTask(flag);
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	// 点击跳转费用设置时，更新服务端的设置数据，再跳转
	public void jumpUpdateServerData() {
		String flag = "";
		for (int i = 0; i < askinfolist.size(); i++) {
			if (!askinfolist.get(i).getIsShow().equals(getChecked(i))) {
				flag += askinfolist.get(i).getId() + "&" + getChecked(i) + ",";
			}
		}
		if (!flag.equals("")) {// 只有存在改变则更新
			updateDialog = DialogController.createLoadingDialogHorizontal(ChatPrivateDoctorSettingsActivity.this, "设置中",
					null);
			updateDialog.show();
			startUpdateTask(flag);
		} else {
			startCostActivity();
		}
	}

	// 跳转费用设置界面
	private void startCostActivity() {
		// The fee comes from askinfolist, which onActivityResult keeps in step with edits, so a
		// second visit shows the fee saved on the first.
		Intent intent = new Intent(getApplicationContext(), CostPrivateSettingsActivityNew.class);
		intent.putExtra("servicetype", jump_servicetype);
		intent.putExtra("id", jump_id);
		intent.putExtra("times", jump_times);
		intent.putExtra("type", jump_type);
		intent.putExtra("cost", "" + askinfolist.get(clickindex).getAmount());
		// Request code 0 is not distinguished in onActivityResult.
		startActivityForResult(intent, 0);
	}

	private void startUpdateTask(String flag) {
		// An empty change list never starts a request; LONG selects this screen's setting type on
		// the server.
		if (flag != null && !flag.equals("")) {
			UpdateSwitcherSettingInfoTask task = new UpdateSwitcherSettingInfoTask(getApplicationContext(), flag,
					HttpController.AskSettingType.LONG, this);
			task.execute();
		}
	}

	// 获取switcher 对应状态
	private boolean getChecked(int posititon) {
		// This is the live state of the switch at the same index as the askinfolist entry.
		return swlist.get(posititon).getState();
	}

	/**
	 * This is the last tapped row; startCostActivity and onActivityResult both index with it, and
	 * it defaults to 0.
	 */
	private int clickindex = 0;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cost_modify_layout) {
			clickindex = (Integer) v.getTag();
			// The title passed to the cost screen is the same formatted duration shown in the row.
			jump_servicetype = StringUtil.parseHoursToShowTime(askinfolist.get(clickindex).getTimes());// 当前点击位置对应标题
			jump_id = String.valueOf(askinfolist.get(clickindex).getId());// 当前点击位置对应id
			jump_times = String.valueOf(askinfolist.get(clickindex).getTimes());// 当前点击位置对应时间
			jump_type = "L";// 专属医生服务类型
			startCostActivity();
		} else if (v.getId() == R.id.arrow_back) {
			finishUpdateServerData();
		}
	}

	@Override
	public void onBackPressed() {
		// The default back handling is replaced without calling super, so closing always goes
		// through finishUpdateServerData.
		Log.e(TAG, "back pressed");
		finishUpdateServerData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply updates both the stored amount and the label of the last tapped
		// row; the request code is not checked. Double.valueOf throws NumberFormatException if the
		// returned "cost" is not a number.
		if (resultCode == Activity.RESULT_OK) {
			String cost = data.getStringExtra("cost");
			askinfolist.get(clickindex).setAmount(Double.valueOf(cost));
			costtvlist.get(clickindex).setText("￥" + cost);
			System.out.println("更新数据!");
		}else{
			System.out.println("不需要更新");
		}
	}

	@Override
	public void onUpdateSwitcherSettingInfoSuc() {
		// Success and failure both dismiss the dialog created in finishUpdateServerData and
		// finish; only the toast differs.
		updateDialog.dismiss();
		Toast.makeText(getApplicationContext(), "更新成功！", Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void onUpdateSwitcherSettingInfoFai() {
		updateDialog.dismiss();
		Toast.makeText(getApplicationContext(), "更新配置失败，请稍后重试", Toast.LENGTH_SHORT).show();
		finish();
	}

	private void getPrivateDoctorFromServer() {
		GetAskSettingInfoTask task_long = new GetAskSettingInfoTask(getApplicationContext(),
				HttpController.AskSettingType.LONG, this);
		task_long.execute();
	}

	@Override
	public void onGetAskSettingInfoSuc(String resultstr) {
		loadingDialog.dismiss();
		if (askinfolist == null) {
			askinfolist = new ArrayList<AskInfoJsonBean>();
		} else {
			askinfolist.clear();
		}
		// The parser fills askinfolist in place and returns whether it succeeded; rows are built
		// only on true.
		boolean result = JSONController.parseAskLongInfoSetting(resultstr, askinfolist);
		if(result){
			updateView(askinfolist);
		}
	}

	@Override
	public void onGetAskSettingInfoFai() {
		loadingDialog.dismiss();
		Toast.makeText(getApplicationContext(), "请检查网络,设置失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void open(int position) {
		Log.e(TAG, "switcher open!");
		// position is the row index set with setPostion, so this shows that row's fee layout with
		// a scale animation.
		ll_list.get(position).setVisibility(View.VISIBLE);
		AnimationController.addScaleAnimation(ll_list.get(position));
	}

	@Override
	public void close(int position) {
		Log.e(TAG, "switcher close!");
		// GONE hides the fee layout and frees its space in the row.
		ll_list.get(position).setVisibility(View.GONE);
	}
}
