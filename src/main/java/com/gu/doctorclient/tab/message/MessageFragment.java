/*
 * Shows the message tab, a list of conversation summaries taken from DataManager. The list is
 * sorted with DateSortCompator and redrawn through a Handler. While the tab is visible and
 * resumed, the fragment registers with AppApplication as the message delegate and as the
 * send-finish delegate. Incoming messages and sent order messages then refresh the list, broadcast
 * a count-change intent and play a sound. A tap opens the service activity for channel rows or
 * AcceptRequestAcitivity for the scan channel. Any other tap looks up the IM conversation by name,
 * creating it when none exists, and then opens a chat screen chosen by mClickType. clickedData and
 * mClickType carry the tapped row across those asynchronous callbacks.
 */
package com.gu.doctorclient.tab.message;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.AnimationController;
import com.gu.appapplication.controller.ConversationController;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.MessageUtil;
import com.gu.appapplication.data.DataBaseUtil;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.data.DateSortCompator;
import com.gu.appapplication.data.MessageTabListItemData;
import com.gu.appapplication.data.message.process.MessageSendProcess;
import com.gu.appapplication.voice.player.MusicPlayerManager;
import com.gu.chatproject.activity.ChatActivity;
import com.gu.chatproject.activity.SystemChatActivity;
import com.gu.doctorclient.R;
import com.gu.doctorclient.main.MainActivity;
import com.gu.doctorclient.tab.addresslist.KanghuBangServiceActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageFragment extends Fragment implements AppApplication.MessageDelegate,
		MessageSendProcess.SendFinishDelegate, AdapterView.OnItemClickListener,
		ConversationController.GetConversationIdDelegator,
		ConversationController.CreateConversationDelegator {

	/**
	 * The adapter holds the same list object as list, so sorting or clearing it affects what the
	 * adapter shows.
	 */
	private MessageTabListAdapter adapter;
	private ArrayList<MessageTabListItemData> list;
	/**
	 * The last tapped row; the conversation callbacks read its name and nickname after the lookup
	 * or the creation finishes.
	 */
	private MessageTabListItemData clickedData;
	private static String TAG = "MessageFragment.class";
	/**
	 * A new dialog is made for each tap and dismissed in whichever conversation callback ends the
	 * flow.
	 */
	private Dialog dialog;
	View content;
	private ListView lv;
	private LayoutAnimationController animController;
	/**
	 * 0 opens ChatActivity, 1 opens SystemChatActivity, and 2 marks the scan channel, which skips
	 * the conversation lookup.
	 */
	private int mClickType = 0;

	public static Fragment getInstance() {
		Log.e(TAG, "NEW MessageFragment.getInstance()");
		MessageFragment fragment = new MessageFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "MessageFragment.onCreate()");
		super.onCreate(savedInstanceState);
		// getList needs getActivity(), which is available here because onCreate runs after the
		// fragment is attached.
		list = getList();
		adapter = new MessageTabListAdapter(getActivity()
				.getApplicationContext(), list);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.e(TAG, "MessageFragment.onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.e(TAG, "MessageFragment.onSaveInstanceState()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e(TAG, "MessageFragment.onCreateView()");
		final View view = inflater.inflate(
				R.layout.fragment_message_tab_layout, container, false);
		initView(view);
		((MainActivity) getActivity()).getViewPager().setObjectForPosition(
				view, 0);
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.e(TAG, "MessageFragment.setUserVisibleHint()");
		// When the tab is hidden the message delegate is cleared, so incoming messages stop
		// refreshing it.
		// The pager can show the tab before the fragment is attached; onResume refreshes it then.
		if (isVisibleToUser && getActivity() != null) {
			refreshData();
			((AppApplication) getActivity().getApplication())
					.setMessageDelegate(this);
		} else {
			if (getActivity() != null)
				((AppApplication) getActivity().getApplication())
						.setMessageDelegate(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "66666MessageFragment.onResume()");
		// The list is refreshed on every resume, so rows changed while another screen was on top
		// are redrawn.
		refreshData();
		if (getActivity() != null) {
			((AppApplication) getActivity().getApplication())
					.setMessageDelegate(this);
			((AppApplication) getActivity().getApplication())
					.setSendFinDelegate(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e(TAG, "MessageFragment.onPause()");
		if (getActivity() != null) {
			((AppApplication) getActivity().getApplication())
					.setMessageDelegate(null);
			((AppApplication) getActivity().getApplication())
					.setSendFinDelegate(null);
		}
	}

	@Override
	public void onDestroyView() {
		Log.e(TAG, "MessageFragment.onDestroyView()");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (list != null) {
			list.clear();
		}
		list = null;
		super.onDestroy();
		((AppApplication) getActivity().getApplication()).setMessageDelegate(null);
		Log.e(TAG, "MessageFragment.onDestroy()");
	}

	/**
	 * Looks up the message tab list for the current user's cookie id through DataManager.
	 */
	private ArrayList<MessageTabListItemData> getList() {
		String uid = DataManager.getInstance().getCookieId(
				getActivity().getApplicationContext());
		Log.e(TAG, "---uid=" + uid);
		return DataManager.getInstance().getMessagetablistIfEmptyAutoLoad(
				getActivity().getApplicationContext(), uid);

	}

	private void initView(View view) {
		System.out.println("init view ");
		lv = (ListView) view.findViewById(R.id.msg_tab_lv);
		if (animController == null) {
			animController = AnimationController.getAnimationController();
		}
		// The layout animation is only attached here; handler starts it just when DataManager's
		// animation flag is set.
		lv.setLayoutAnimation(animController);
		lv.setOnItemClickListener(this);
		lv.setAdapter(adapter);
		adapter.setListView(lv);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Rows with a channel id are service channels; their unread count is zeroed in memory at
		// once and in the database on a background thread.
		if (list.get(position).getChannelId() != null) {
			list.get(position).setMsgnewnum(String.valueOf(0));
			new Thread() {
				@Override
				public void run() {
					DataBaseUtil.updateConversation(getActivity()
							.getApplicationContext(), list.get(position));
				}
			}.start();
			Intent intent = new Intent(getActivity().getApplicationContext(),
					KanghuBangServiceActivity.class);
			intent.putExtra("channelId", list.get(position).getChannelId());
			intent.putExtra("channelName", list.get(position).getChannelName());
			startActivity(intent);
			return;
		}
		clickedData = list.get(position);
		// The row's name is compared with the two special channel names to choose the click type
		// before any lookup starts.
		if (clickedData.getName().equals(Constants.SERVER_ORDER_CHANLE_ID)) {
			mClickType = 1;
			dialog = DialogController.createLoadingDialogHorizontal(
					getActivity(), "请稍后", null);
			dialog.show();
			ConversationController.getInstance().getConversationId(
					getActivity().getApplicationContext(),
					clickedData.getName(), this);
		} else if (clickedData.getName().equals(Constants.SERVER_SCAN_CHANLE_ID)) {
			mClickType = 2;
			Intent intent = new Intent(getActivity().getApplicationContext(),
					AcceptRequestAcitivity.class);
			startActivity(intent);
		} else {
			mClickType = 0;
			dialog = DialogController.createLoadingDialogHorizontal(
					getActivity(), "请稍后", null);
			dialog.show();
			ConversationController.getInstance().getConversationId(
					getActivity().getApplicationContext(),
					clickedData.getName(), this);
		}
	}

	/*
	 * 刷新数据
	 */
	private void refreshData() {
		// onDestroy sets list to null, so it is fetched again here if needed.
		if (list == null)
			list = getList();
		sortList(list);
		// Sorting happens at once, but the redraw goes through handler, which runs on the thread
		// that created the fragment.
		handler.sendEmptyMessage(1);
	}

	/**
	 * Every message, whatever its what value, triggers the same redraw.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			adapter.notifyDataSetChanged();
			if (DataManager.getInstance().isTabMsgShowAnimation()) {
				// The flag is cleared before the animation starts, so only the first redraw after
				// the flag is set animates.
				DataManager.getInstance().setTabMsgShowAnimation(false);
				lv.startLayoutAnimation();
			}
		}

	};

	private void sortList(List<MessageTabListItemData> list) {
		// The list is sorted in place, and it is the same list the adapter shows, so no copy is
		// handed over.
		Collections.sort(list, new DateSortCompator());
	}

	@Override
	public void notifyRcvMsg(AVIMTypedMessage msg) {
		Log.e(TAG, TAG + "收到一条消息");
		refreshData();
		// A broadcast is sent so that other components listening for this action can update their
		// unread counters.
		getActivity().sendBroadcast(new Intent("NUMCHANGE_DOCTOR_RC_ACTION"));
		playVoice();
	}

	private void playVoice() {
		MusicPlayerManager player = MusicPlayerManager.getInstance();
		player.playRcvMsgVoice(getActivity().getApplicationContext());
	}

	@Override
	public void onSendSuc(AVIMTypedMessage entity) {
		// -2 is the order message type
		if (entity.getMessageType() == -2) {
			// Only messages that MessageUtil classifies as order messages are stored in memory and
			// the database and then shown.
			if (MessageUtil.isOrderMsg(entity)) {
				DataManager.getInstance().updateOrAddMemoryAndDatabase(
						getActivity().getApplicationContext(), entity);
				refreshData();
				getActivity()
						.sendBroadcast(new Intent("NUMCHANGE_DOCTOR_RC_ACTION"));
				playVoice();
			}
		}
	}

	@Override
	public void onSendFail(AVIMTypedMessage entity) {
		if (entity.getMessageType() == -2) {
			System.out.println("订单消息发送失败");
		}
	}

	@Override
	public void onGetConversationSuc(List<AVIMConversation> conversations) {
		// A null result only closes the dialog, and no chat is opened.
		if (conversations == null) {
			dialog.dismiss();
			System.out.println("获得会话数列表=空");
		} else if (conversations.isEmpty()) {
			System.out.println("服务端没有该会话需要新建");
			ConversationController.getInstance().createConversation(
					getActivity().getApplicationContext(),
					clickedData.getName(), this);
		} else {
			dialog.dismiss();
			int num = conversations.size();
			Log.e(TAG, "获取会话成功！获得回话数=" + num);
			// When several conversations match, the last one is used; with three results, index 2
			// is opened.
			AVIMConversation conversation = conversations.get(num - 1);
			// Click type 2 never reaches here, because scan-channel taps start no lookup.
			if (mClickType == 0) {
				Intent intent = new Intent(getActivity()
						.getApplicationContext(), ChatActivity.class);
				intent.putExtra("toname", clickedData.getName());
				intent.putExtra("tonickname", clickedData.getNickName());
				intent.putExtra("conversationId", conversation
						.getConversationId());
				startActivity(intent);
			} else if (mClickType == 1) {
				Intent intent = new Intent(getActivity()
						.getApplicationContext(), SystemChatActivity.class);
				intent.putExtra("toname", clickedData.getName());
				intent.putExtra("tonickname", clickedData.getNickName());
				intent.putExtra("conversationId", conversation
						.getConversationId());
				startActivity(intent);
			}
		}
	}

	@Override
	public void onGetConversationFai() {
		dialog.dismiss();
		Toast.makeText(getActivity().getApplicationContext(), "获取回话失败，请检查网络",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCreateConversationSuc(AVIMConversation conversation) {
		if (conversation != null) {
			dialog.dismiss();
			Log.e(TAG, "创建回话成功！");
			// Same routing by click type as in onGetConversationSuc, using the newly created
			// conversation's id.
			if (mClickType == 0) {
				Intent intent = new Intent(getActivity()
						.getApplicationContext(), ChatActivity.class);
				intent.putExtra("toname", clickedData.getName());
				intent.putExtra("tonickname", clickedData.getNickName());
				intent.putExtra("conversationId", conversation
						.getConversationId());
				startActivity(intent);
			} else if (mClickType == 1) {
				Intent intent = new Intent(getActivity()
						.getApplicationContext(), SystemChatActivity.class);
				intent.putExtra("toname", clickedData.getName());
				intent.putExtra("tonickname", clickedData.getNickName());
				intent.putExtra("conversationId", conversation
						.getConversationId());
				startActivity(intent);
			}
		}
	}

	@Override
	public void onCreateConversationFai() {
		// Closes the dialog that stayed open since the lookup found no conversation.
		dialog.dismiss();
		Toast.makeText(getActivity().getApplicationContext(), "创建会话失败",
				Toast.LENGTH_SHORT).show();
	}

}
