/*
 * Lets the doctor switch each one-off consultation option on or off and open a screen to edit its
 * fee. onCreate shows a loading dialog and starts GetAskSettingInfoTask. Its success callback
 * parses the reply into askinfolist, and updateView inflates one row per entry, keeping each row's
 * switch and fee views in lists that share the entry's index. Switch callbacks show or hide that
 * row's fee layout. On back, the live switch states are compared with the fetched values, and only
 * changed entries are sent with UpdateSwitcherSettingInfoTask, whose callbacks close the screen.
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
 * 医生端 单次服务设置功能主界面
 *  实现原理：
 *  1.每个单次服务设置项为动态生成
 *  2.打开该界面时从服务端获取askinfolist
 *  3.有几个对象就生成几个条目
 *  4.点击条目中对应的设置switcher，改变服务开启状态
 *  5.若服务关闭，则隐藏该项对应的费用设置地段，否则反之
 *  6.点击‘返回’时将设置项是否开启/关闭上传服务端进行设置更改
 *
 */
public class ChatOnceSettingsActivity extends Activity implements View.OnClickListener,
		UpdateSwitcherSettingInfoTask.UpdateSwitcherSettingInfoTaskDelegator,
		GetAskSettingInfoTask.GetAskSettingInfoTaskDelegator, SlideSwitch.SlideListener {

	private static final String TAG = "ChatOnceSettingsActivity.class";
	private static final int DISMISS_SUC = 0x11;
	private static final int DISMISS_FAI = 0x12;
	private static final int REQUEST_EDIT = 1;

	/**
	 * These hold the views of the row most recently inflated by updateView; the per-row lists
	 * further down keep every row.
	 */
	TextView time_tv, cost_tv;
	ImageView back;
	SlideSwitch switcher;
	LinearLayout cost_modify_layout, content_ll;
	boolean dataEmpty;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == DISMISS_FAI) {
				// 提示更新结果，并刷新页面
				if (updateDialog != null) {
					updateDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "请检查网络,修改服务配置失败", Toast.LENGTH_SHORT).show();
			} else if (msg.what == DISMISS_SUC) {
				if (updateDialog != null) {
					updateDialog.dismiss();
				}
				finish();
			}
		}
	};
	/**
	 * These are the extras for the fee screen, filled by onClick from the tapped row; cost_arg is
	 * also rewritten for each row in updateView and by onActivityResult.
	 */
	private String time_arg, id_arg, cost_arg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.doctor_chat_settings_once_layout);

		content_ll = (LinearLayout) this.findViewById(R.id.content_ll);// 设置父布局，等生成动态的item后添加

		// 连接服务端，获取数据，初始化页面
		loadingDialog = DialogController.createLoadingDialogHorizontal(this, "服务配置获取中", null);
		// The dialog stays up until onGetAskSettingInfoSuc or onGetAskSettingInfoFai dismisses it,
		// and both callbacks dereference loadingDialog, so it must exist before the fetch below
		// starts.
		loadingDialog.show();

		back = (ImageView) this.findViewById(R.id.arrow_back);
		back.setOnClickListener(this);
		getOnceSettingsFromServer();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing drops the lists' references to row views and beans; each list is null if the
		// fetch never succeeded, hence the checks.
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

	// 改变switcher 对应的费用展示，费用设置布局状态
	private void changSWiv(boolean isopen, SlideSwitch sw, LinearLayout modifyll) {
		// When isopen is true, only the fee layout is shown with a scale animation and the switch
		// keeps the state it was inflated with; when false, the switch is set off and the layout
		// is removed from layout with GONE.
		if (isopen) {
			modifyll.setVisibility(View.VISIBLE);
			AnimationController.addScaleAnimation(modifyll);
		} else {
			sw.setState(false);
			modifyll.setVisibility(View.GONE);
		}
	}

	// 获取switcher 对应状态
	private boolean getChecked(int posititon) {
		// Returns the switch's current on-screen state; index i in swlist matches entry i of
		// askinfolist because updateView adds one switch per entry in the same order.
		return swlist.get(posititon).getState();
	}

	private Dialog loadingDialog;
	/**
	 * These lists are filled by updateView with one element per row at the same index; askinfolist
	 * holds the parsed server entries and stays the baseline for detecting switch changes.
	 */
	List<SlideSwitch> swlist;
	List<AskInfoJsonBean> askinfolist;
	List<TextView> costtvlist;
	List<LinearLayout> ll_list;
	List<String> timestrlist;

	// 生成功能设置项，
	public void updateView(List<AskInfoJsonBean> list) {
		// The lists are reused and cleared so a repeated call starts them empty; rows already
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
			// parent's layout params, while the row is attached explicitly at the end of the loop.
			View view = inflater.inflate(R.layout.doctor_chat_settings_layout_item, content_ll, false);
			// Rows alternate colours: even indexes use item_color_c2, odd ones item_color_c3.
			if (i % 2 == 0) {
				view.setBackgroundColor(getResources().getColor(R.color.item_color_c2));
			} else {
				view.setBackgroundColor(getResources().getColor(R.color.item_color_c3));
			}
			time_tv = (TextView) view.findViewById(R.id.time_tv);
			time_tv.setText(StringUtil.parseHoursToShowTime(list.get(i).getTimes()));
			// The duration text is filled in but hidden on this screen.
			time_tv.setVisibility(View.GONE);
			timestrlist.add(String.valueOf(list.get(i).getTimes()));
			switcher = (SlideSwitch) view.findViewById(R.id.switcher);
			// The switch carries its row index, so open and close callbacks can find the matching
			// fee layout in ll_list.
			switcher.setPostion(i);
			switcher.setSlideListener(this);
			swlist.add(switcher);

			cost_modify_layout = (LinearLayout) view.findViewById(R.id.cost_modify_layout);
			// The tag holds the row index; onClick reads it back to pick the entry, fee label and
			// extras.
			cost_modify_layout.setTag(i);
			cost_modify_layout.setOnClickListener(this);
			ll_list.add(cost_modify_layout);
			cost_tv = (TextView) view.findViewById(R.id.cost_tv);
			// cost_arg takes the amount's string form, and the label prefixes it with ￥; onClick
			// later strips that first character to get the same string back.
			cost_arg = "" + list.get(i).getAmount();
			cost_tv.setText("￥" + cost_arg);
			costtvlist.add(cost_tv);

			// The fetched on/off state is applied to the switch and fee layout before the row is
			// attached.
			changSWiv(list.get(i).getIsShow(), switcher, cost_modify_layout);
			content_ll.addView(view);
		}
	}

	private Dialog updateDialog;

	/**
	 * Each entry whose fetched isShow differs from its live switch adds "id&state," to flag. For
	 * example, entry 7 (on) and entry 9 (off) with both switches flipped give "7&false,9&true,".
	 * With no change, or before a fetch has created askinfolist, the screen just closes; otherwise
	 * a dialog covers the upload and the task callbacks close the screen.
	 */
	private void finishUpdateServerData() {
		if (askinfolist != null) {
			String flag = "";
			for (int i = 0; i < askinfolist.size(); i++) {
				if (!askinfolist.get(i).getIsShow().equals(getChecked(i))) {
					flag += askinfolist.get(i).getId() + "&" + getChecked(i) + ",";
				}
			}
			if (!flag.equals("")) {// 只有存在改变则更新
				updateDialog = DialogController.createLoadingDialogHorizontal(ChatOnceSettingsActivity.this, "设置中",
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

	private void startUpdateTask(String flag) {
		// An empty change list never starts a request; ONCE selects the one-off settings type for
		// the server call.
		if (flag != null && !flag.equals("")) {
			UpdateSwitcherSettingInfoTask task = new UpdateSwitcherSettingInfoTask(getApplicationContext(), flag,
					HttpController.AskSettingType.ONCE, this);
			task.execute();
		}
	}

	/**
	 * This is the index of the last tapped row; onActivityResult uses it to update the matching
	 * fee label, and it defaults to row 0.
	 */
	private int clickindex = 0;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cost_modify_layout) {
			clickindex = (Integer) v.getTag();
			id_arg = String.valueOf(askinfolist.get(clickindex).getId());// 当前点击位置对应id
			time_arg = String.valueOf(askinfolist.get(clickindex).getTimes());// 当前点击位置对应时间
			// The fee is read from the label, not from askinfolist, so a fee edited earlier in
			// this session is passed on; substring(1) depends on the label starting with the
			// single ￥ added in updateView or onActivityResult.
			String shownCost = costtvlist.get(clickindex).getText().toString();
			cost_arg = shownCost.substring(1);// 当前点击位置对应费用，去掉开头的"￥"
			startCostActivity();
		} else if (v.getId() == R.id.arrow_back) {
			finishUpdateServerData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply changes anything, and the request code is not checked. The new
		// fee updates the label and cost_arg only, so askinfolist keeps the fetched amount; the
		// back comparison looks only at switches and is unaffected.
		if (resultCode == Activity.RESULT_OK) {
			String cost = data.getStringExtra("cost");
			costtvlist.get(clickindex).setText("￥" + cost);
			cost_arg = cost;
		}
	}

	@Override
	public void onBackPressed() {
		// The default back behaviour is replaced without calling super, so the screen closes only
		// through finishUpdateServerData, after any switch changes are uploaded.
		System.out.println("back pressed");
		finishUpdateServerData();
	}

	private void jumpUpdateServerData() {
		String flag = "";
		for (int i = 0; i < askinfolist.size(); i++) {
			if (!askinfolist.get(i).getIsShow().equals(getChecked(i))) {
				flag += askinfolist.get(i).getId() + "&" + getChecked(i) + ",";
			}
		}
		if (!flag.equals("")) {// 只有存在改变则更新
			updateDialog = DialogController.createLoadingDialogHorizontal(ChatOnceSettingsActivity.this, "设置中", null);
			updateDialog.show();
			startUpdateTask(flag);
		} else {
			startCostActivity();
		}
	}

	private void startCostActivity() {
		// Id, fee and duration are all passed as strings under the keys "id", "cost" and "times".
		Intent intent = new Intent(getApplicationContext(), CostOnceSettingsActivityNew.class);
		intent.putExtra("id", id_arg);
		intent.putExtra("cost", cost_arg);
		intent.putExtra("times", time_arg);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onUpdateSwitcherSettingInfoSuc() {
		// Success and failure both dismiss the dialog created in finishUpdateServerData and close
		// the screen; only the toast differs.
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

	private void getOnceSettingsFromServer() {
		GetAskSettingInfoTask task_once = new GetAskSettingInfoTask(getApplicationContext(),
				HttpController.AskSettingType.ONCE, this);
		task_once.execute();
	}

	@Override
	public void onGetAskSettingInfoSuc(String resultstr) {
		loadingDialog.dismiss();
		if (askinfolist == null) {
			askinfolist = new ArrayList<AskInfoJsonBean>();
		} else {
			askinfolist.clear();
		}
		
		// The parser fills askinfolist in place and reports whether it succeeded; rows are built
		// only on true, so on false the content area stays empty.
		boolean result = JSONController.parseAskOnceInfoSetting(resultstr, askinfolist);
		if(result){
			updateView(askinfolist);
		}
	}

	@Override
	public void onGetAskSettingInfoFai() {
		// After a failed first fetch askinfolist is still null, so a later back press closes the
		// screen without uploading.
		loadingDialog.dismiss();
		Toast.makeText(getApplicationContext(), "请检查网络,设置失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void open(int position) {
		Log.e(TAG, "switcher open!");
		// position is the index set with setPostion in updateView, so it selects this row's fee
		// layout, which is shown with a scale animation when the switch turns on.
		ll_list.get(position).setVisibility(View.VISIBLE);
		AnimationController.addScaleAnimation(ll_list.get(position));
	}

	@Override
	public void close(int position) {
		Log.e(TAG, "switcher close!");
		// Hiding with GONE also frees the space the fee layout took in the row.
		ll_list.get(position).setVisibility(View.GONE);
	}
}
