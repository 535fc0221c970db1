/*
 * Shows one conversation's chat screen: it loads history through MessageLoadController, shows live
 * messages from the per-user UserMessageQueue in DataManager, and plays voice bubbles. onResume
 * registers this activity as the application's message delegate, so the first resume requests the
 * first history page. The history callbacks (onGetSuc/onGetFai) set mHasloadMsg and then drain the
 * queue through loadData. Later pulls on the list prepend older pages. notifyRcvMsg and timer
 * tasks do not touch views directly; they post to the Handler, which updates the list and the
 * notice text. A single Timer, dTimer, schedules both the voice-finish task and the notice-dismiss
 * task.
 */
package com.gu.chatproject.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.FileController;
import com.gu.appapplication.controller.MessageLoadController;
import com.gu.appapplication.controller.MessageUtil;
import com.gu.appapplication.controller.NotificationController;
import com.gu.appapplication.data.AVIMKanghuBangMessage;
import com.gu.appapplication.data.DataBaseUtil;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.data.UserMessageQueue;
import com.gu.appapplication.data.message.process.PicMessageSendProcess;
import com.gu.appapplication.jsonbean.ChatOrderJsonBean;
import com.gu.appapplication.view.PullRefreshChatListView;
import com.gu.appapplication.view.SizeChangeListener;
import com.gu.appapplication.voice.player.MusicPlayerManager;
import com.gu.appapplication.voice.player.PlayFinishVoiceTask;
import com.gu.appapplication.voice.recorder.RecorderManager;
import com.gu.chatproject.R;
import com.gu.chatproject.adapter.ChatViewAdapter;
import com.gu.chatproject.adapter.FaceViewPagerAdapter;
import com.gu.chatproject.task.DownLoadMsgFileTask;
import com.gu.chatproject.task.DownLoadUserHeadTask;
import com.gu.chatproject.view.MyViewPager;
import com.gu.imagescan.SimplePreviewActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述：聊天界面
 */
public class SystemChatActivity extends Activity implements SizeChangeListener, View.OnClickListener,
		AppApplication.MessageDelegate, DownLoadUserHeadTask.DownLoadUserHeadTaskDelegator,
		PullRefreshChatListView.IOnRefreshListener, MessageLoadController.GetHistoryMessageDelegator {

	enum LastClickType {
		FACEBTN, TOOLBTN, OTHER
	}

	enum Keyboard {
		PAN, RESIZE
	}

	private static final String TAG = SystemChatActivity.class.toString();

	/**
	 * Filled in onCreate with two entries, each a user id and a nickname joined by the "↓▲"
	 * separator.
	 */
	private Map<String, Object> attrs;

	private TextView notify_history_msg_num_tv;
	// 显示聊天消息的View
	PullRefreshChatListView mChatListView;
	// 消息实体列表
	List<AVIMTypedMessage> mChatData;
	/**
	 * Receives this activity as message delegate between onResume and onPause.
	 */
	AppApplication application;
	// 消息Adapter
	ChatViewAdapter chatAdapter;

	// 消息发送进度
	private List<PicMessageSendProcess> sendPicProcessList;
	// 语音按钮
	RadioGroup rg;
	// 返回按钮
	private ImageView arrow_back;
	// 有新消息
	static final int HASMSG = 3;
	// 表情view的adapter
	FaceViewPagerAdapter faceadapter;
	List<View> lists;
	// 整个窗口的多屏view
	MyViewPager face_vp;

	// 保存该会话的对方用户名
	private String toName = "";
	private String toNickName;
	private String myNickName;
	/**
	 * Conversation id from the intent, or from saved state after recreation; onCreate uses it to
	 * look up the conversation.
	 */
	private String cid = "";
	private String myId;
	AVIMConversation conversation;

	private TextView toNickName_tv;

	Timer mRecordStartTimer;
	// msg handler
	Handler handler;

	// 定时消失View
	Timer toastTimer;
	/**
	 * One timer thread shared by the voice-finish task and every DelayDismissViewTask; onDestroy
	 * cancels it.
	 */
	private Timer dTimer;
	/**
	 * The pending voice-finish task; startVoiceTask cancels it before it schedules a new one.
	 */
	private PlayFinishVoiceTask voicetask = null;

	// handler msg消息类型
	static final int SHOW_HIS_MSG = 5;
	// 隐藏消息提示框
	static final int DISMISS_HIS_MSG = 6;

	long[] vPattern = { 100, 100 };

	// 语音路径
	private String AUDIOPATH;
	private String VIDEOPATH;
	private Dialog noServiceTimeDialog;

	/**
	 * Voice bubble whose animation is running, or null when no voice is playing; onClick uses it
	 * to decide between start, stop and switch.
	 */
	View lastvoiceview = null;

	long voiceDuration = 0;
	// 上一次show出来的键盘高度
	int keyboardHeight;
	// 键盘模式
	Keyboard keyType;

	String lastcontent = "";
	// 表情页数
	int FACEPAGENUMS = 4;

	int mCurrentPageIndex = 0;

	LastClickType mClickType = LastClickType.OTHER;
	static final int SENDIMAGE = 4;

	// 拉去历史消息
	private static int GETHISTORYNUM = 5;

	/**
	 * Id and timestamp of the oldest shown message, the starting point for older history.
	 */
	private String msgfirstId;
	// 时间戳
	private long timeStamp;
	/**
	 * False until the first history request has answered, by success or failure; it decides
	 * whether a history callback runs the initial loadData or only finishes a pull refresh.
	 */
	private boolean mHasloadMsg = false;
	RadioButton r1, r2, r3, r4;

	/**
	 * Set while messages are added without a refresh, so that one adapter refresh can follow a
	 * whole batch.
	 */
	private boolean added = false;

    Html.ImageGetter imageGetter;

	/**
	 * The 100 ms delay lets the list lay out rows just added before it selects the last one.
	 */
	private void asyncScrollToBottom() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				scrollToBottom();
			}
		}, 100);
	}

	private void scrollToBottom() {
		// Selecting index count-1 puts the newest message at the bottom of the view.
		mChatListView.setSelection(mChatListView.getCount() - 1);
	}

    private void playRcvMsgVoice(){
        MusicPlayerManager man = MusicPlayerManager.getInstance();
        man.playRcvMsgVoice(getApplicationContext());
    }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "----------onCreate");

        sendPicProcessList = new ArrayList<PicMessageSendProcess>();

		// The window's soft input mode is set before setContentView, so the layout is built with
		// resize behaviour and the keyboard hidden.
		initKeyboard();

		setContentView(R.layout.chat_sys_layout_chatproject);

		myId = DataManager.getInstance().getCookieId(getApplicationContext());
		AUDIOPATH = DataManager.getInstance().getVoicePath();
		VIDEOPATH = DataManager.getInstance().getVideoPath();

		notify_history_msg_num_tv = (TextView) findViewById(R.id.notify_history_msg_num_tv);

		initHandler();

		myNickName = DataManager.getInstance().getNickName(getApplicationContext());
		// On first launch the peer and conversation come from the intent; after recreation they
		// come from the bundle written in onSaveInstanceState.
		if (savedInstanceState == null) {
			toNickName = getIntent().getStringExtra("tonickname");
			toName = getIntent().getStringExtra("toname");
			cid = getIntent().getStringExtra("conversationId");
			Log.e(TAG, TAG + "第一次新建 savedInstanceState == null");
		}else {
			toNickName = savedInstanceState.getString("tonickname");
			toName = savedInstanceState.getString("toname");
			cid = savedInstanceState.getString("conversationId");
			Log.e(TAG, TAG + "被回收后装载数据 savedInstanceState != null");
		}
		attrs = new HashMap<String, Object>();
		attrs.put("toNickName", toName + "↓▲" + toNickName);
		attrs.put("myNickName", myId + "↓▲" + myNickName);

		// 如果用户消息队列不存在就创建
		if (!DataManager.getInstance().hasUserMessageQueue(toName)) {
			DataManager.getInstance().addUserMessageQueue(toName);
			DataManager.getInstance().getUserMessageQueue(toName).setNickName(toNickName);
		}

		application = (AppApplication) getApplication();

		String uid = DataManager.getInstance().getCookieId(getApplicationContext());
		
		Log.e(SystemChatActivity.class.toString(), "---------cid=" + cid);
		// Can yield null; history requests are still made with this value.
		conversation = AVIMClient.getInstance(uid).getConversation(cid);
		if (conversation == null) {
			Log.e(TAG, "注意chat页面，conversation==null!!!!!!!!");
		}
		
		// Opening the chat marks the conversation read, both in the database (flag "0") and in
		// DataManager.
		if (DataBaseUtil.hasConversation(getApplicationContext(), uid, toName)) {
			DataBaseUtil.updateConversationMsgNew(getApplicationContext(), toName, "0");
			DataManager.getInstance().setConversationNoNewMSG(getApplicationContext(), toName);
		}

		initDelayDismissView();
		initChatListView();

		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);

		toNickName_tv = (TextView) findViewById(R.id.toNickName_tv);
		toNickName_tv.setText(toNickName);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("tonickname", toNickName);
		outState.putString("toname", toName);
		outState.putString("conversationId", cid);
		outState.putBoolean("mhasloadmsg", mHasloadMsg);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		Log.e(TAG, "---------onResume");
        // The delegate is registered before loading, so messages that arrive during the load still
        // reach notifyRcvMsg.
        cancelChatNotfication();
        application.setMessageDelegate(this);

        downloadHeadImage();

        createUserQueueIfNotExist(toName);

		Log.e(SystemChatActivity.class.toString(), "mHasloadMsg=" + mHasloadMsg);
		// The first resume fetches history and leaves loadData to the history callback; every
		// later resume only drains messages queued while the activity was paused.
		if (!mHasloadMsg) {
            firstInloadHistroy();
		} else {
            loadData();
		}
		
		super.onResume();
	}

    /**
     * Polls the queue until it is empty and adds each message without a refresh, then refreshes
     * the adapter once; the scroll to the bottom is posted even when nothing was added.
     */
    private void loadData() {
        if (toName != null && !toName.equals("")) {
            UserMessageQueue MessageQueue = getUserMessageQueue(toName);
            if (MessageQueue != null && !MessageQueue.isEmpty()) {
                AVIMTypedMessage entity = null;
                while ((entity = MessageQueue.poll()) != null) {
                    addItemNotRefresh(entity);
                    added = true;
                }
            }
            if (added) {
                chatAdapter.refreshView();
                added = false;
                Log.e("loadData", "add and scroll to bottom!");
            }
            asyncScrollToBottom();
        }
    }

    /**
     * Never returns a missing queue, because it creates the queue first.
     */
    private UserMessageQueue getUserMessageQueue(String toName) {
        createUserQueueIfNotExist(toName);
        return DataManager.getInstance().getUserMessageQueue(toName);
    }

    private void createUserQueueIfNotExist(String toName) {
        DataManager dm = DataManager.getInstance();
        if (!dm.hasUserMessageQueue(toName)) {
            dm.addUserMessageQueue(toName);
        }
    }

    /**
     * If the queue holds a first history message, history is requested from that message's id and
     * timestamp; otherwise it is requested from the newest end, GETHISTORYNUM (5) messages at a
     * time.
     */
    private void firstInloadHistroy(){
        AVIMTypedMessage msg = DataManager.getInstance().getUserMessageQueue(toName).getFirstHistoryMsg();
        if (msg == null) {
            MessageLoadController.getInstance().getHistoryMessage(conversation, GETHISTORYNUM, this);
        }
        else {
            System.out.println("调用有参历史记录函数");
            MessageLoadController.getInstance().getHistoryMessage(conversation, msg.getMessageId(),
                    msg.getTimestamp(), GETHISTORYNUM, this);
        }
    }

	private void downloadHeadImage() {
		// Each avatar is downloaded only while the adapter has no bitmap for it; the boolean
		// passed to the task comes back in onDownLoadUserHeadSuc to tell mine (true) from the
		// peer's (false). The path uses the id mod 1000 and then the id, so id 123456 gives
		// 456/123456.
		if (chatAdapter.getMe() == null) {
			Long id = Long.valueOf(DataManager.getInstance().getCookieId(getApplicationContext()));
			// 下载我的头像
			System.out.println("下载我的头像");
            DownLoadUserHeadTask task = new DownLoadUserHeadTask("http://pic.chatapp.example/u/"
                    + String.valueOf(id%1000) + "/" + id + "/avatar.jpg", true, this);
			task.execute();
		}
		if (chatAdapter.getAnother() == null) {
            // toName must be numeric here; Long.valueOf throws NumberFormatException otherwise.
            Long id = Long.valueOf(toName);
			// 下载对方的头像
			System.out.println("下载对方的头像");
            DownLoadUserHeadTask task = new DownLoadUserHeadTask("http://pic.chatapp.example/u/"
                    + String.valueOf(id%1000) + "/" + id + "/avatar.jpg", false, this);
			task.execute();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing both delegates stops the application from calling into a paused activity;
		// onResume sets the message delegate again.
		application.setSendFinDelegate(null);
		application.setMessageDelegate(null);
	}

	@Override
	protected void onDestroy() {
		System.out.println("!!!!!!!!!!!!!!!!!onDestroy()");
        if (sendPicProcessList != null) {
            sendPicProcessList.clear();
        }

		mChatListView.setVisibility(View.INVISIBLE);
		chatAdapter = null;
		// Once handler is null, DelayDismissViewTask skips its post.
		handler = null;
		if (dTimer != null) {
			dTimer.cancel();
		}
		releaseVoice();
		releaseRecorder();
		if (lists != null) {
			lists.clear();
		}
		super.onDestroy();
	}

    private void cancelChatNotfication(){
        NotificationController.getInstance().cancelNotification(getApplicationContext(),
                NotificationController.NOTIFICATION_CHATMSG_ID);
    }

	private void initHandler() {
		// Created on the main thread in onCreate, so every branch runs on the UI thread. what==1
		// stops the current voice animation, HASMSG shows one queued message, and DISMISS_HIS_MSG
		// hides the history notice.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					System.out.println("收到暂停动画消息！");
					stopVoiceAnim(lastvoiceview);
					lastvoiceview = null;
				} else if (msg.what == HASMSG) {
					// Each HASMSG message polls exactly one entry; notifyRcvMsg sends one HASMSG
					// per matching message.
					AVIMTypedMessage amsg = DataManager.getInstance().getUserMessageQueue(toName).poll();
					if (amsg != null) {
						addItem(amsg);
						asyncScrollToBottom();

                        playRcvMsgVoice();
					}
				} else if (msg.what == DISMISS_HIS_MSG) {
					notify_history_msg_num_tv.setVisibility(View.GONE);
				}
				super.handleMessage(msg);
			}

		};
	}

	private void initDelayDismissView() {
		dTimer = new Timer();
	}

	private void initChatListView() {
		mChatListView = (PullRefreshChatListView) findViewById(R.id.chatListView);
		mChatListView.setListener(this);
		mChatListView.setOnRefreshListener(this);

		mChatData = new ArrayList<AVIMTypedMessage>();
		chatAdapter = new ChatViewAdapter(getApplicationContext(), mChatData,mChatListView, this);
		mChatListView.setAdapter(chatAdapter);
	}

	private void initKeyboard() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// 设置输入法获取焦点时不弹起
		keyType = Keyboard.RESIZE;
		keyboardHeight = DataManager.getInstance().getKeyboardHeight(getApplicationContext());
		System.out.println("读出的键盘高度：" + keyboardHeight);
	}

	/**
	 * addItem is used for single live messages; addItemNotRefresh is used inside the batch loop in
	 * loadData, which refreshes once at the end.
	 */
	private void addItem(AVIMTypedMessage entity) {
		chatAdapter.addItem(entity);
	}

	private void addItemNotRefresh(AVIMTypedMessage entity) {
		chatAdapter.addItemNotRefresh(entity);
	}

	///////////////////////////////////////////////// Button click的事件监听器////////////////////////////////////////////////////////////////////

	public void listenRadioClicked(View v) {
		System.out.println("listenRadioClicked-----------------");
	}

	@Override
	public void onClick(View view) {
		// Voice toggle: with nothing playing, it starts this bubble. A tap on the playing bubble
		// stops it. A tap on another bubble stops the old one, moves the animation and starts the
		// new one.
		if (view.getId() == R.id.ll_radiocontent) {
				ChatViewAdapter.VoiceViewTag voicetag = (ChatViewAdapter.VoiceViewTag) view.getTag();
				if (lastvoiceview == null) {
					startVoiceAnim(view);
					playVoice(voicetag);
					startVoiceTask(voicetag);
					lastvoiceview = view;
				} else {
					stopVoiceTask();
					stopVoice(voicetag);
					if (view == lastvoiceview) {
						stopVoiceAnim(view);
						lastvoiceview = null;
					} else {
						stopVoiceAnim(lastvoiceview);
						startVoiceAnim(view);
						playVoice(voicetag);
						startVoiceTask(voicetag);
						lastvoiceview = view;
					}
				}
		} else if (view.getId() == R.id.iv_chatcontent) {
			// If the image exists under the local picture path, the preview gets that file path;
			// otherwise the message is handed to the application via setTempMSG and the preview is
			// told to load it from the server.
			AVIMImageMessage msg = (AVIMImageMessage) view.getTag(R.id.msg_tag);
			if (msg != null) {
				Intent intent = new Intent(getApplicationContext(), SimplePreviewActivity.class);
				String filepath = DataManager.getInstance().getPicPath() + File.separator + msg.getText();
				File f = new File(filepath);
				if (f.exists()) {
					intent.putExtra("from", "fromlocal");
					intent.putExtra("bitmapkey", filepath);
				} else {
					// 本地没有图片，先添加到tempMSG里，从服务器获取
					application.setTempMSG(msg);
					intent.putExtra("from", "fromserver");
				}
				startActivity(intent);
			}
		}else if (view.getId() == R.id.order_view_ll) {
			AVIMImageMessage msg = (AVIMImageMessage) view.getTag(R.id.msg_tag);
			ChatOrderJsonBean bean = MessageUtil.makeChatOrderBean(getApplicationContext(), msg);
			Intent intent = new Intent(getApplicationContext(), OrderDetailActivity.class);
			intent.putExtra("fileurl", bean.getPicurl());
			intent.putExtra("filename",msg.getText());
			intent.putExtra("bean", bean);
			startActivity(intent);
		}else if (view.getId() == R.id.arrow_back) {
			selfFinish();
		} else if (view.getId() == R.id.know_tv) {
			noServiceTimeDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
        System.out.println("---------------onBackPressed()");
		selfFinish();

	}

	/**
	 * Every exit, by back key or arrow, returns RESULT_OK with comebackfromchat=true to the
	 * caller.
	 */
	private void selfFinish() {
		Intent data = new Intent();
		data.putExtra("comebackfromchat", true);
		setResult(RESULT_OK, data);
		finish();
	}

	private void playVoice(ChatViewAdapter.VoiceViewTag data) {
		MusicPlayerManager manager = MusicPlayerManager.getInstance();
		manager.play(DataManager.getInstance().getVoicePath() + File.separator +data.getFileName());
	}

	private void stopVoice(ChatViewAdapter.VoiceViewTag data) {
		MusicPlayerManager manager = MusicPlayerManager.getInstance();
		manager.stop();
	}

	private void releaseRecorder() {
		RecorderManager man = RecorderManager.getInstance(this);
		man.release();
	}

	private void releaseVoice() {
		MusicPlayerManager manager = MusicPlayerManager.getInstance();
		manager.release();
	}

	/**
	 * Duration is in seconds: a 3-second voice schedules the finish task after 3000 ms. The task
	 * gets handler, whose what==1 branch stops the animation and clears lastvoiceview.
	 */
	private void startVoiceTask(ChatViewAdapter.VoiceViewTag data) {
		long duration = data.getDuration();
		if (voicetask != null) {
			voicetask.cancel();
		}
		voicetask = new PlayFinishVoiceTask(handler, getApplicationContext());
		dTimer.schedule(voicetask, 1000 * duration);
	}

	private void stopVoiceTask() {
		if (voicetask != null) {
			voicetask.cancel();
			voicetask = null;
		}
	}

	/**
	 * Level 1 of the LevelListDrawable selects the animation frame set; stopVoiceAnim stops that
	 * animation and returns to level 0.
	 */
	private void startVoiceAnim(View view) {
		ImageView iv = (ImageView) view.findViewById(R.id.anim_voice);
		LevelListDrawable ld = (LevelListDrawable) iv.getBackground();
		ld.setLevel(1);
		AnimationDrawable ad = (AnimationDrawable) ld.getCurrent();
		ld.setLevel(1);
		ad.start();
	}

	private void stopVoiceAnim(View view) {
		if (view != null) {
			ImageView iv = (ImageView) view.findViewById(R.id.anim_voice);
			LevelListDrawable ld = (LevelListDrawable) iv.getBackground();
			AnimationDrawable ad = (AnimationDrawable) ld.getCurrent();
			ad.stop();
			ld.setLevel(0);
		}
	}

	///////////////////////////////////////////////// 通讯接口实现////////////////////////////////////////////////////////////////////
	// 患者端收到该类消息时更新推送通知
	private void processKanghuBangMessage(AVIMTypedMessage msg){
        // Only when the client type is "P" is the push notification updated, with this message's
        // text.
        if (DataManager.getInstance().getClientType(getApplicationContext()).equals("P")) {
            NotificationController.getInstance().updatePushNotification(getApplicationContext(),
                    "PATIENT_START_KANGHUBANGACTIVITY", ((AVIMKanghuBangMessage) msg).getText());
        }
    }

    // 类型3的消息不显示到消息列表里
    @Override
    public synchronized void notifyRcvMsg(AVIMTypedMessage entity) {
        // A type-3 message is never added to the list. Other messages from this peer go to the
        // handler and mark the conversation read; messages for any other peer only play the
        // receive sound.
        if (entity.getMessageType() == 3) {
            processKanghuBangMessage(entity);
        } else {
            if (MessageUtil.getMsgToName(getApplicationContext(), entity).equals(toName)) {
                Message msg = handler.obtainMessage();
                msg.what = HASMSG;
                handler.sendMessage(msg);
                DataBaseUtil.updateConversationMsgNew(getApplicationContext(), toName, "0");
                DataManager.getInstance().setConversationNoNewMSG(getApplicationContext(), toName);
            } else {
                playRcvMsgVoice();
            }
        }
	}

	@Override
	public void onDownLoadUserHeadSuc(boolean tag, Bitmap bitmap) {
		System.out.println("download user head suc, tag=" + tag);
		if (tag) {
			if (chatAdapter != null) {
				chatAdapter.setMe(bitmap);
			}
		} else {
			if (chatAdapter != null) {
				chatAdapter.setAnother(bitmap);
			}
		}
	}

	@Override
	public void onDownLoadUserHeadFai() {
		System.out.println("download user head fail");
	}

	@Override
	public void OnRefresh() {
        // The first message with a non-null id in the shown list is the anchor for the next older
        // page; if none has an id, no request is made. An empty list asks for the newest page.
        if (!mChatData.isEmpty()) {
            // 以第一条有消息id的消息为起点拉取更早的历史消息
            for (int i = 0; i < mChatData.size(); i++) {
                if (mChatData.get(i).getMessageId() != null) {
                    msgfirstId = mChatData.get(i).getMessageId();
                    timeStamp = mChatData.get(i).getTimestamp();
                    System.out.println("index=" + i + ",msgid=" + msgfirstId + ",timestamp=" + timeStamp);
                    System.out.println("调用有参历史记录函数");
                    MessageLoadController.getInstance().getHistoryMessage(conversation,
                            msgfirstId, timeStamp, GETHISTORYNUM, this);
                    return;
                }
            }
        }else {
            System.out.println("调用无参历史记录函数");
            if (conversation == null) {
                System.out.println("---------conversation=null!");
            }
            MessageLoadController.getInstance().getHistoryMessage(conversation, GETHISTORYNUM, this);
        }
	}

	@Override
	public void onGetSuc(List<AVIMTypedMessage> list) {
		// The list is walked from its end and each entry is inserted at index 0, so [a,b,c]
		// becomes [a,b,c,old...] in its original order. Only types -3, -2 and -1 are kept; the
		// default case drops the rest.
		if (!list.isEmpty()) {
			for (int i = list.size() -1; i >= 0; i--) {
				AVIMTypedMessage msg = list.get(i);
				int type = msg.getMessageType();
				switch (type) {
				case -3:
					// The audio text is split on "↑"; the first part is the local file name, and
					// it is downloaded only if it resolves inside AUDIOPATH and no file with that
					// name exists there yet.
					String[] strs = ((AVIMAudioMessage) list.get(i)).getText().split("↑");
					mChatData.add(0,list.get(i));
					added = true;
					if (isInsideFolder(AUDIOPATH, strs[0])
							&& !FileController.containsFile(AUDIOPATH + File.separator + strs[0])) {
                        new DownLoadMsgFileTask(((AVIMAudioMessage) list.get(i)).getFileUrl(),
                                strs[0], AUDIOPATH).execute();
					}
					break;
				case -2:
					mChatData.add(0,list.get(i));
					added = true;
					break;
				case -1:
					mChatData.add(0,list.get(i));
					added = true;
					break;
				default:
					break;
				}
			}
            // The anchor is updated to the new oldest message; it may be null if that message has
            // no id.
            if (!mChatData.isEmpty()) {
                msgfirstId = mChatData.get(0).getMessageId();
                timeStamp = mChatData.get(0).getTimestamp();
            }
			// On the first answer the flag is set and queued live messages are appended after the
			// history. Later answers end the pull refresh and show the count of messages received.
			if (!mHasloadMsg) {
				mHasloadMsg = true;
				loadData();
			} else {
				pullRefreshFinish("获取"+list.size() + "条历史消息");
				chatAdapter.notifyDataSetChanged();
				added = false;
			}
			// The caller's list is emptied after its elements have been copied into mChatData.
			list.clear();
		}else {
			if (!mHasloadMsg) {
				mHasloadMsg = true;
				loadData();
			}else {
				pullRefreshFinish("暂时没有历史消息了");
			}
		}
	}

	@Override
	public void onGetFai() {
		// A failed first load still sets the flag and drains the queue, so live messages appear. A
		// failed pull shows a notice for 2 s and ends the refresh.
		if (!mHasloadMsg) {
			mHasloadMsg = true;
			loadData();
		} else {
            notify_history_msg_num_tv.setVisibility(View.VISIBLE);
            notify_history_msg_num_tv.setText("获取历史消息失败");
            dTimer.schedule(new DelayDismissViewTask(), 2000);
            mChatListView.onRefreshComplete();
		}
	}

	/**
	 * Resolves both paths canonically, so ".." and links are removed before the prefix test. For
	 * folder "/v" and name "a.amr" the target "/v/a.amr" starts with "/v/" and the result is true;
	 * for name "../x" the target "/x" does not, and the result is false. A null folder is read as
	 * "", and an IOException gives false.
	 */
	private static boolean isInsideFolder(String folder, String name) {
		try {
			File base = new File(folder == null ? "" : folder).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			String basePath = base.getPath();
			// The trailing separator stops a sibling such as "/voice2" from matching the base
			// "/voice".
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return target.getPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	  /**
	   * Shows the result text, plays the receive sound, schedules the notice to hide after 2000
	   * ms, and ends the pull-refresh state.
	   */
	  private void pullRefreshFinish(String showstr){
          notify_history_msg_num_tv.setVisibility(View.VISIBLE);
          notify_history_msg_num_tv.setText(showstr);

          playRcvMsgVoice();

          dTimer.schedule(new DelayDismissViewTask(), 2000);
          mChatListView.onRefreshComplete();
      }

	/**
	 * Runs on the Timer thread, so it only posts DISMISS_HIS_MSG and leaves the view change to the
	 * handler.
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
	public void onHeightChange(int heightDifference) {

	}

}
