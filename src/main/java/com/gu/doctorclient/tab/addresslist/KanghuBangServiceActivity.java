/*
 * Shows one push-message channel as a pull-to-refresh list with a row of bottom menu buttons,
 * reading the channel id and name from the launching Intent. onCreate and onNewIntent start two
 * background tasks: one loads messages into the shared list, and one loads the menu into menuList.
 * The task delegates then refresh the list or build the menu buttons. Incoming chat messages
 * arrive through the application's message delegate, which is registered only between onResume and
 * onPause. Pulling down loads older rows, and a short notice showing how many rows arrived is
 * hidden two seconds later by a Timer that posts to the UI handler.
 */
package com.gu.doctorclient.tab.addresslist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.MessageUtil;
import com.gu.appapplication.controller.NotificationController;
import com.gu.appapplication.data.DataBaseUtil;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.data.kanghubang.KanghubangData;
import com.gu.appapplication.data.kanghubang.KanghubangMenuData;
import com.gu.appapplication.data.kanghubang.KanghubangMenuItemData;
import com.gu.appapplication.view.PullRefreshChatListView;
import com.gu.appapplication.voice.player.MusicPlayerManager;
import com.gu.doctorclient.R;
import com.gu.doctorclient.tab.addresslist.task.GetKanghubangPushMessageMenuTask;
import com.gu.doctorclient.tab.addresslist.task.GetKanghubangPushMessageTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class KanghuBangServiceActivity extends Activity implements
		View.OnClickListener, AppApplication.MessageDelegate,
		PullRefreshChatListView.IOnRefreshListener,
		GetKanghubangPushMessageTask.GetKanghubangPushMessageDelegator,
		GetKanghubangPushMessageMenuTask.GetKanghubangPushMessageMenuDelegator {
	private PullRefreshChatListView lv;
	private List<KanghubangData> list;
	private KanghuBangListAdapter adapter;
	/**
	 * Filled by getLocationOnScreen for the pressed menu button, so index 0 is x and index 1 is y.
	 */
	private int[] location;// 记录底部菜单的位置，用于在相应的层上方显示上相应的菜单
	private LinearLayout bottom;// 底部存放大菜单的区域
	private List<KanghubangMenuData> menuList;
	private ImageView arrow_back;

	private boolean smooth = true;
	private Timer dTimer;// 用于在拉取记录，收到信息时提示获取了多少条记录的时间
	private TextView notify_history_msg_num_tv;// 提示区

	static final int DISMISS_HIS_MSG = 6;

	/**
	 * Created on the UI thread, so DISMISS_HIS_MSG is handled there even when a Timer thread sends
	 * it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == DISMISS_HIS_MSG) // 消息
			{
				notify_history_msg_num_tv.setVisibility(View.GONE);
			}
		};
	};

	private String channelName;
	private String channelId;

	/**
	 * Runs on the Timer's own thread, so it does not touch the view itself; it posts
	 * DISMISS_HIS_MSG and the handler hides the notice on the UI thread.
	 */
	class DelayDismissViewTask extends TimerTask {
		@Override
		public void run() {
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.what = DISMISS_HIS_MSG;
				handler.sendMessage(msg);
			}
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e(TAG, "----------new intent!!");
		setIntent(intent);
		channelId = getIntent().getStringExtra("channelId");
		channelName = getIntent().getStringExtra("channelName");
		channel_name_tv
				.setText(channelName == null || channelName.equals("") ? "服务窗"
						: channelName);
		// Marks the channel as read in the database and in memory before its messages are shown.
		msgNumClearZero(channelId);
		clear();
		adapter.notifyDataSetChanged();
		if (bottom != null) {
			bottom.removeAllViews();
		}
		initTimer();
		startTaskAdd2Tail(false);
		loadMenuFromServer();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		channelId = getIntent().getStringExtra("channelId");
		channelName = getIntent().getStringExtra("channelName");
		msgNumClearZero(channelId);
		setContentView(R.layout.kanghubang_layout);
		location = new int[2];

		channel_name_tv = (TextView) this.findViewById(R.id.channel_name_tv);
		channel_name_tv
				.setText(channelName == null || channelName.equals("") ? "服务窗"
						: channelName);
		bottom = (LinearLayout) this.findViewById(R.id.bottom);
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);

		notify_history_msg_num_tv = (TextView) this
				.findViewById(R.id.notify_history_msg_num_tv);
		lv = (PullRefreshChatListView) this.findViewById(R.id.lv);
		lv.setOnRefreshListener(this);

		list = new ArrayList<KanghubangData>();

		adapter = new KanghuBangListAdapter(getApplicationContext(), list, lv,
				this);
		lv.setAdapter(adapter);

		// The timer must exist before the first pull-refresh result, because pullRefreshFinish
		// schedules on it.
		initTimer();
		// menuList is created before loadMenuFromServer hands it to the menu task.
		bottomListInit();
		startTaskAdd2Tail(false);
		loadMenuFromServer();
	}

	@Override
	protected void onResume() {
		// Removes the chat notification and registers this activity for incoming messages only
		// while it is in the foreground; onPause unregisters it.
		super.onResume();
		cancelChatNotfication();
		((AppApplication) getApplication()).setMessageDelegate(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		((AppApplication) getApplication()).setMessageDelegate(null);
	}

	private void initTimer() {
		dTimer = new Timer();
	}

	private void smoothScrollToBottom() {
		lv.smoothScrollToPosition(list.size());
	}

	private void scrollToBottom() {
		lv.setSelection(list.size());
	}

	private void smoothScrollToTop() {
		lv.smoothScrollToPosition(0);
	}

	private static final String TAG = "KanghuBangServiceActivity.class";
	private TextView channel_name_tv;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clear();
		list = null;
		menuList = null;
	}

	/**
	 * Empties each menu's sub-item list and then the menu and message lists, and cancels the
	 * dismiss timer so no pending task fires for stale state.
	 */
	private void clear() {
		if (menuList != null) {
			for (int i = 0; i < menuList.size(); i++) {
				if (menuList.get(i).getList() != null) {
					menuList.get(i).getList().clear();
				}
			}
			menuList.clear();
		}
		if (list != null) {
			list.clear();
		}
		if (dTimer != null) {
			dTimer.cancel();
		}
	}

	private void cancelChatNotfication() {
		NotificationController.getInstance().cancelNotification(
				getApplicationContext(),
				NotificationController.NOTIFICATION_CHATMSG_ID);
	}

	// 刷新数据
	private void refreshData(boolean scroll2Bottom) {
		adapter.notifyDataSetChanged();
		if (scroll2Bottom) {
			if (smooth) {
				smoothScrollToBottom();
			} else {
				scrollToBottom();
			}
		} else {
			smoothScrollToTop();
		}
	}

	private Dialog loadingDia;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.arrow_back) {
			finish();
		} else if (v.getId() == R.id.item_layout) {
			// Each row's tag holds its index in list; a row with a null or empty detail URL does
			// nothing.
			int index = (Integer) v.getTag();
			if (list.get(index).getDetail_url() != null
					&& !list.get(index).getDetail_url().equals("")) {
				Intent intent = new Intent(getApplicationContext(),
						KanghuBangWebViewActivity.class);
				intent.putExtra("url", list.get(index).getDetail_url());
				startActivity(intent);
			}

		} else if (v.getId() == R.id.menu_btn) {
			// Stored in a field so MenuOnItemClickedListener can later find which button's popup
			// to dismiss and which menu's items to read.
			clickindex = (Integer) v.getTag(R.id.msg_tag);
			// A menu with no sub-items opens its own URL directly; otherwise the popup kept in the
			// button's default tag is shown above the button.
			if (menuList.get(clickindex).getList() == null
					|| menuList.get(clickindex).getList().isEmpty()) {
				Intent intent = new Intent(getApplicationContext(),
						KanghuBangWebViewActivity.class);
				intent.putExtra("url", menuList.get(clickindex).getUrl());
				startActivity(intent);
			} else {
				v.getLocationOnScreen(location);
				PopupWindow menu = (PopupWindow) v.getTag();
				showMenu(menu, v, location);
			}
		}
	}

	private void loadMenuFromServer() {
		// The loading dialog is built once and reused; both menu callbacks dismiss it.
		if (loadingDia == null) {
			loadingDia = DialogController.createLoadingDialogHorizontal(this,
					"请稍后...", null);
		}
		loadingDia.show();
		new GetKanghubangPushMessageMenuTask(getApplicationContext(),
				channelId, menuList, this).execute();
	}

	/**
	 * Returns null and sets the button background to level 0 when there are no items. Otherwise it
	 * sets level 1 and builds a popup that is at most six rows tall. For example, with 9 items and
	 * an item height of 48 px, the height is 6*48+1 = 289 px.
	 */
	private PopupWindow makeMenu(View menu_btn, View content,
			List<KanghubangMenuItemData> list) {
		PopupWindow menu = null;
		if (list != null && !list.isEmpty()) {
			((LevelListDrawable) menu_btn.getBackground()).setLevel(1);
			int width = (int) getResources().getDimension(
					R.dimen.bottom_pic_menu_width_resourceproject);
			int itemHeight = (int) getResources().getDimension(
					R.dimen.top_height_resourceproject);

			int rowCount = list.size() > 6 ? 6 : list.size();
			// Focusable and outside-touchable, so touches outside the popup are delivered to it
			// instead of the screen below.
			menu = new PopupWindow(content, width, rowCount * itemHeight + 1);
			menu.setFocusable(true);
			menu.setOutsideTouchable(true);
			// 设置进入、退出动画,具体动画样式查看res/values/style.xml文件
			menu.setAnimationStyle(R.style.AnimBottom);

			ColorDrawable background = new ColorDrawable(0xb0000000);
			menu.setBackgroundDrawable(background);

		} else {
			((LevelListDrawable) menu_btn.getBackground()).setLevel(0);
		}
		return menu;
	}

	private void bottomListInit() {
		menuList = new ArrayList<KanghubangMenuData>();
	}

	/**
	 * Builds one button per menu entry, in menuList order, so child i of bottom matches menuList
	 * index i; the item listener and clickindex rely on this. Each button gets an equal share of
	 * the screen width: for example, 1080 px across 3 menus gives 360 px each.
	 */
	private void getData() {
		for (int i = 0; i < menuList.size(); i++) {
			View menu_btn = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.kanghubang_layout_menu_btn, bottom, false);
			TextView title = (TextView) menu_btn
					.findViewById(R.id.title_name_tv);
			title.setText(menuList.get(i).getContent());

			if (menuList.get(i).getList() != null
					&& !menuList.get(i).getList().isEmpty()) {
				((LevelListDrawable) menu_btn.getBackground()).setLevel(1);
				View content = (LinearLayout) getLayoutInflater().inflate(
						R.layout.kanghubang_layout_menu, bottom, false);
				ListView listview = (ListView) content
						.findViewById(R.id.menu_listView1);
				listview.setOnItemClickListener(new MenuOnItemClickedListener());
				KanghuBangMenuAdapter adapter = new KanghuBangMenuAdapter(
						getApplicationContext(), menuList.get(i).getList());

				listview.setAdapter(adapter);
				// The default tag holds the popup, and R.id.msg_tag holds the index, so both fit
				// on the same view.
				menu_btn.setTag(makeMenu(menu_btn, content,
						menuList.get(i).getList()));

			}
			menu_btn.setTag(R.id.msg_tag, i);
			bottom.addView(menu_btn);
			menu_btn.getLayoutParams().width = (int) (getWidth() / (float) menuList
					.size());

			menu_btn.setOnClickListener(this);
		}
	}

	class MenuOnItemClickedListener implements AdapterView.OnItemClickListener {
		private PopupWindow menu;

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Log.e(TAG, "index=" + clickindex + ",position=" + position);
			// Finds the popup through the index saved when its button was clicked, then opens the
			// chosen sub-item's URL.
			menu = (PopupWindow) (bottom.getChildAt(clickindex).getTag());
			menu.dismiss();
			Intent intent = new Intent(getApplicationContext(),
					KanghuBangWebViewActivity.class);
			intent.putExtra("url", menuList.get(clickindex).getList()
					.get(position).getUrl());
			startActivity(intent);
		}
	}

	private int clickindex;

	private void showMenu(PopupWindow menu, View view, int[] location) {
		// Passing y minus the popup height puts the popup's bottom edge at the button's top. For
		// example, a button at y=1700 with a 289 px popup is shown at y=1411.
		menu.showAtLocation(view, Gravity.NO_GRAVITY, location[0],
				location[1] - menu.getHeight());
	}

	// 消息委托方法
	public void notifyRcvMsg(AVIMTypedMessage msg) {
		// Only type-3 messages addressed to this channel clear its unread count and fetch newer
		// rows; the receive sound still plays for every message.
		if (msg.getMessageType() == 3) {
			String msgChannelid = MessageUtil.getMsgToName(
					getApplicationContext(), msg);
			if (msgChannelid.equals(channelId)) {
				// 跟新最新消息到Conversation
				msgNumClearZero(channelId);
				Log.e(TAG, TAG + "收到一条消息");
				startTaskAdd2Tail(true);
			}
		}
		playVoice();
	}

	private void msgNumClearZero(String channelid) {
		DataBaseUtil.updateConversationMsgNew(getApplicationContext(),
				channelid, "0");
		// 将现在有新消息的会话在内存里刷新一遍
		DataManager.getInstance().setConversationNoNewMSG(
				getApplicationContext(), channelid);
	}

	private void playVoice() {
		MusicPlayerManager player = MusicPlayerManager.getInstance();
		player.playRcvMsgVoice(getApplicationContext());
	}

	@Override
	public void OnRefresh() {
		// isPull marks the next top-load result as coming from a pull, so that only that result
		// shows the count notice and ends the refresh animation.
		startTaskAdd2Top();
		isPull = true;
	}

	private void startTaskAdd2Tail(boolean smooth) {
		// The newest row's id is the anchor for fetching newer rows, and it is null when the list
		// is empty. The final flag tells the task to load toward the tail rather than the top.
		String id = null;
		if (list != null && !list.isEmpty()) {
			id = list.get(list.size() - 1).getId();
		}

		new GetKanghubangPushMessageTask(getApplicationContext(), channelId,
				id, list, true, this).execute();
	}

	/**
	 * Uses the oldest row's id as the anchor for fetching older rows, with null when there are
	 * none yet.
	 */
	private void startTaskAdd2Top() {

		String id = null;
		if (!list.isEmpty()) {
			id = list.get(0).getId();
		}

		new GetKanghubangPushMessageTask(getApplicationContext(), channelId,
				id, list, false, this).execute();
	}

	/**
	 * Shows the notice, plays the sound, hides the notice again after 2000 ms through the timer,
	 * and stops the pull-refresh header.
	 */
	private void pullRefreshFinish(String showstr) {
		notify_history_msg_num_tv.setVisibility(View.VISIBLE);
		notify_history_msg_num_tv.setText(showstr);
		playVoice();
		dTimer.schedule(new DelayDismissViewTask(), 2000);
		lv.onRefreshComplete();
	}

	private boolean isPull = false;

	@Override
	public void onGetKanghubangPushMessageSuc(int addnum, boolean scrolltobottom) {
		// list is null only after onDestroy, so results that arrive after the activity is
		// destroyed are ignored.
		if (list == null) {
			return;
		}
		refreshData(scrolltobottom);
		// Reports only pull results that load toward the top. For example, 5 new rows show
		// "获取5条记录", and 0 rows shows "没有历史记录了". isPull is then reset so a later tail load does not
		// report.
		if (isPull && !scrolltobottom && addnum != 0) {
			pullRefreshFinish("获取" + addnum + "条记录");
			isPull = false;
		} else if (isPull && !scrolltobottom && addnum == 0) {
			pullRefreshFinish("没有历史记录了");
			isPull = false;
		}
	}

	@Override
	public void onGetKanghubangPushMessageFai(String errorstr) {
		if (list == null) {
			return;
		}
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_LONG)
				.show();
		// A failed pull must still end the refresh animation and clear isPull.
		if (isPull) {
			pullRefreshFinish("网络错误，获取失败");
			isPull = false;
		}
	}

	@Override
	public void onGetKanghubangPushMessageMenuSuc() {
		// menuList is nulled in onDestroy, so a menu result that arrives late is dropped before it
		// touches the views.
		if (menuList == null) {
			return;
		}
		getData();
		loadingDia.dismiss();
	}

	@Override
	public void onGetKanghubangPushMessageMenuFai(String errorstr) {
		if (menuList == null) {
			return;
		}
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_LONG)
				.show();
		loadingDia.dismiss();
	}

	private int getWidth() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}
}
