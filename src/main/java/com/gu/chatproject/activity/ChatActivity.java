/*
 * Runs the chat screen for one conversation. It shows earlier and live messages in a
 * pull-to-refresh list, and it sends text with emoji, voice, picture and video messages through an
 * AVIM conversation. Live messages come in through notifyRcvMsg, are handed to the UI handler as
 * HASMSG, and are taken from the per-user queue that DataManager keeps under toName. History comes
 * through MessageLoadController into onGetSuc, which puts it at the front of mChatData before
 * loadData refreshes the adapter. The input bar switches between the soft keyboard, a filling
 * panel sized to the saved keyboard height, the emoji pager and the tool panel, and changes the
 * window between pan and resize mode. Delegates are registered in onResume and cleared in onPause.
 */
package com.gu.chatproject.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avos.avoscloud.im.v2.messages.AVIMVideoMessage;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.AnimationController;
import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.controller.FileController;
import com.gu.appapplication.controller.MessageLoadController;
import com.gu.appapplication.controller.MessageUtil;
import com.gu.appapplication.controller.NotificationController;
import com.gu.appapplication.controller.StringUtil;
import com.gu.appapplication.controller.VibrateController;
import com.gu.appapplication.data.AVIMKanghuBangMessage;
import com.gu.appapplication.data.DataBaseUtil;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.data.UserMessageQueue;
import com.gu.appapplication.data.message.process.MessageSendProcess;
import com.gu.appapplication.data.message.process.PicMessageSendProcess;
import com.gu.appapplication.jsonbean.ChatOrderJsonBean;
import com.gu.appapplication.view.AudioRecorderDialog;
import com.gu.appapplication.view.PullRefreshChatListView;
import com.gu.appapplication.view.SizeChangeListener;
import com.gu.appapplication.view.VerticalImageSpan;
import com.gu.appapplication.voice.player.MusicPlayerManager;
import com.gu.appapplication.voice.player.PlayFinishVoiceTask;
import com.gu.appapplication.voice.recorder.RecorderListener;
import com.gu.appapplication.voice.recorder.RecorderManager;
import com.gu.appapplication.voice.recorder.StartHtmlRecordTask;
import com.gu.chatproject.R;
import com.gu.chatproject.adapter.ChatViewAdapter;
import com.gu.chatproject.adapter.ChatViewAdapter.VoiceViewTag;
import com.gu.chatproject.adapter.FaceViewPagerAdapter;
import com.gu.chatproject.adapter.GridViewAdapter;
import com.gu.chatproject.task.DownLoadMsgFileTask;
import com.gu.chatproject.task.DownLoadUserHeadTask;
import com.gu.chatproject.task.GetServiceTime;
import com.gu.chatproject.view.MyEditText;
import com.gu.chatproject.view.MyViewPager;
import com.gu.imagescan.PicShowActivity;
import com.gu.imagescan.SimplePreviewActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as listener or delegate for every collaborator it creates or registers with: the list view,
 * the recorder, the application, the download and service-time tasks, the history loader and the
 * send process.
 */
@SuppressLint("ClickableViewAccessibility")
public class ChatActivity extends Activity implements SizeChangeListener, View.OnClickListener,
		AdapterView.OnItemClickListener, RecorderListener, AppApplication.MessageDelegate,
		DownLoadUserHeadTask.DownLoadUserHeadTaskDelegator, PullRefreshChatListView.IOnRefreshListener,
		MessageLoadController.GetHistoryMessageDelegator, GetServiceTime.GetServiceTimeDelegator,
		MessageSendProcess.SendFinishDelegate {
	/**
	 * Class.toString() gives the name with a "class " prefix, so every log tag starts that way.
	 */
	private static final String TAG = ChatActivity.class.toString();

	private String toNickName;
	/**
	 * Set in onCreate from the intent or the saved state; it is the key for the DataManager
	 * message queue and the database conversation row.
	 */
	private String toName = "";
	private String cid = "";
	private String clientType;
	AVIMConversation conversation;
	private String myNickName;
	/**
	 * These two codes are the literal 1 and 2 that textHandler switches on, so they must stay in
	 * step with its cases.
	 */
	final int TEXTEMPTY = 1;
	final int TEXTNOTEMPTY = 2;
	private LinearLayout htmlcontent_menu_out;// html内容菜单容器，病人端不可见

	InputMethodManager m;
	ImageView ibtn1, ibtn2;
	TextView ibtn3;
	TextView pressAndRelease_tv;
	MyEditText ed;
	LinearLayout ll_radiocontent;
	RadioGroup rg;
	RadioButton r1;
	RadioButton r2;
	RadioButton r3;
	RadioButton r4;
	/**
	 * Level-list backgrounds: the edit box background moves to level 1 when the edit box is
	 * touched, and the face icon switches between levels 0 and 1 in the panel toggles.
	 */
	LevelListDrawable edt_bg_drawable;
	LevelListDrawable face_bg_drawable;
	Timer toastTimer;
	ImageView face_iv;
	LinearLayout face_layout, tool_layout, filling_layout;
	RelativeLayout edt_bg_layout;
	RelativeLayout press_talk_layout;
	private TextView video_tv;

	List<View> lists;
	MyViewPager face_vp;
	FaceViewPagerAdapter faceadapter;
	// 表情页数
	int FACEPAGENUMS = 4;
	/**
	 * Kept in step by PageChangeListener and used to turn a grid position into a global emoji
	 * index.
	 */
	int mCurrentPageIndex = 0;
	private AudioRecorderDialog audiodialog;
	/**
	 * Set true only by onStartRecorder; ACTION_UP sends or deletes the recording only when it is
	 * true.
	 */
	boolean recording = false;
	private PlayFinishVoiceTask finishVoiceTask = null;
	/**
	 * The voice row that is playing now; null means nothing is playing, and onClick uses it to
	 * stop or switch playback.
	 */
	View lastvoiceview = null;
	/**
	 * voiceDuration is in whole seconds, while pressDuration and recordStartTime hold
	 * System.currentTimeMillis() values from ACTION_DOWN and from the real recording start.
	 */
	long voiceDuration = 0;
	long pressDuration = 0;
	long recordStartTime = 0;

	private String AUDIOPATH;
	/**
	 * Non-null while a delayed recording start is pending, so a second ACTION_DOWN does not
	 * schedule another one.
	 */
	Timer mRecordStartTimer;
	String lastcontent = "";
	/**
	 * Tracked by hand in the toggle methods and onHeightChange rather than asked of the input
	 * method manager.
	 */
	boolean softInputShow = false;
	/**
	 * Read once from DataManager and used as the height of filling_layout, so the emoji and tool
	 * panels take the keyboard's place.
	 */
	int keyboardHeight;
	LastClickType mClickType = LastClickType.OTHER;
	/**
	 * Mirrors the soft-input adjust mode last set on the window, so openKeyboardForce knows
	 * whether to switch back to resize.
	 */
	Keyboard keyType;
	/**
	 * Request codes matched in onActivityResult.
	 */
	private static final int REQUEST_BUY = 2;
	private static final int REQUEST_VIDEO = 3;
	private Dialog noServiceTimeDialog;
	/**
	 * Starts true, so sends are allowed until a patient-side GetServiceTime result clears it; a
	 * failed lookup also sets it to false.
	 */
	private boolean hasServiceTime = true;
	/**
	 * Set on ACTION_UP or ACTION_CANCEL so that a recording start arriving late is ignored by
	 * onStartRecorder.
	 */
	private boolean actionUp = false;
	/**
	 * True from OnRefresh until loadDataAndNotify finishes; it makes loadData scroll to the top
	 * and shows the history count text.
	 */
	private boolean mPullRefresh = false;
	private AppApplication application;
	private long timeStamp;
	private String msgfirstId;
	/**
	 * Page size for every history request.
	 */
	private static int GETHISTORYNUM = 10;
	/**
	 * A single timer thread shared by the voice-finish tasks and the history-notice dismissal; it
	 * is cancelled in onDestroy.
	 */
	private Timer dTimer;
	private TextView notify_history_msg_num_tv;
	private TextView toNickName_tv;
	private ImageView arrow_back;
	private TextView buyservice_iv;
	/**
	 * Attached to every outgoing message; each value joins a user id and a nickname with a fixed
	 * separator.
	 */
	private Map<String, Object> attrs;

	/**
	 * Codes for handler; 1 and 2 are also handled there as bare literals.
	 */
	static final int HASMSG = 3;
	static final int SENDIMAGE = 4;
	static final int SHOW_HIS_MSG = 5;
	static final int DISMISS_HIS_MSG = 6;
	static final int STARTRECORD = 17;

	Handler handler;

	/**
	 * The handler is built on the thread that runs onCreate, so timer tasks that post to it get
	 * their work done on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Stops the animation of the playing voice row and clears lastvoiceview, so the
				// next tap starts playback fresh.
				if (msg.what == 1) {
					System.out.println("收到暂停动画消息！");
					stopVoiceAnim(lastvoiceview);
					lastvoiceview = null;
				} else if (msg.what == 2) {
					if (audiodialog == null)
						audiodialog = new AudioRecorderDialog(ChatActivity.this);
					audiodialog.show();
				} else if (msg.what == HASMSG) {
					// Takes one message per HASMSG message; if two arrive, two HASMSG messages
					// drain two entries.
					AVIMTypedMessage amsg = DataManager.getInstance().getUserMessageQueue(toName).poll();
					if (amsg != null) {
						for (int i = 0; i < mChatData.size(); i++) {
							// 未发送完成的消息可能还没有messageId
							if (amsg.getMessageId() != null
									&& amsg.getMessageId().equals(mChatData.get(i).getMessageId()))
								return;
						}
						// Reached only when no row already has this message's id; a duplicate
						// returns early, with no scroll and no sound.
						addItem(amsg);
						asyncSmoothScrollToBottom();
						playRcvMsgVoice();
					}
				} else if (msg.what == DISMISS_HIS_MSG) {
					notify_history_msg_num_tv.setVisibility(View.GONE);
				} else if (msg.what == STARTRECORD) {
					onStartRecorder();
				}
				super.handleMessage(msg);
			}
		};
	}

	// 为edittext获得焦点
	private void edtextGetFocus() {
		// requestFocus has no effect on a view that is not focusable, so focusable is set first.
		ed.setFocusable(true);
		ed.requestFocus();
	}

	List<AVIMTypedMessage> mChatData;
	PullRefreshChatListView mChatListView;
	ChatViewAdapter chatAdapter;

	/**
	 * Drains the whole user queue into the adapter without refreshing per item, then refreshes
	 * once. The added argument lets a caller force the refresh when the queue is empty: onGetSuc
	 * inserts history into mChatData directly and passes added=true, so for example 10 history
	 * messages with an empty queue still refresh and scroll. Scrolls to the top after a pull
	 * refresh, and to the bottom otherwise.
	 */
	private void loadData(boolean added, boolean mPullRefresh) {
		if (toName != null && !toName.equals("")) {
			UserMessageQueue queue = getUserMessageQueue(toName);

			if (queue != null && !queue.isEmpty()) {
				while (true) {
					AVIMTypedMessage entity = queue.poll();
					if (entity != null) {
						addItemNotRefresh(entity);
						added = true;
					} else {
						break;
					}
				}
			}
			if (added) {
				chatAdapter.refreshView();
				if (mPullRefresh) {
					asyncScrollToTop();
				} else {
					asyncScrollToBottom();
				}
			}
		}
	}

	/**
	 * Filled from onNewIntent and drained by startSendPicTask in the next onResume.
	 */
	private List<PicMessageSendProcess> sendPicProcessList;

	private boolean hasSendPicTask() {
		return sendPicProcessList != null && !sendPicProcessList.isEmpty();
	}

	/**
	 * Works in two passes: first it adds every picture row and attaches its progress callback,
	 * then it refreshes once and starts each send after showing whatever progress views are
	 * already laid out. The row index in the callback tag is the count after each add minus one,
	 * so two pictures added to an empty list get rows 0 and 1. The list is cleared at the end so
	 * the next onResume does not send them again.
	 */
	private void startSendPicTask() {
		int i;
		for (i = 0; i < sendPicProcessList.size(); i++) {
			addItemNotRefresh(sendPicProcessList.get(i).getMessage());
			AVIMImageMessage imsg = (AVIMImageMessage) sendPicProcessList.get(i).getMessage();
			// The adapter tags a sent picture's progress views by its local path and row.
			imsg.setProgressCallback(new ImageSendProgressCallback(mChatListView, DataManager.getInstance().getPicPath()
					+ File.separator + imsg.getText() + (chatAdapter.getCount() - 1)));
		}

		chatAdapter.refreshView();
		asyncSmoothScrollToBottom();

		for (i = 0; i < sendPicProcessList.size(); i++) {
			AVIMImageMessage imsg = (AVIMImageMessage) sendPicProcessList.get(i).getMessage();
			// The views may not be laid out yet after refreshView, hence the null checks.
			ProgressBar pb = (ProgressBar) mChatListView.findViewWithTag(imsg.getText() + "_pb");
			TextView pbtv = (TextView) mChatListView.findViewWithTag(imsg.getText() + "_pbtv");
			if (pb != null) {
				pb.setVisibility(View.VISIBLE);
			}
			if (pbtv != null) {
				pbtv.setVisibility(View.VISIBLE);
			}

			sendPicProcessList.get(i).process();
		}

		sendPicProcessList.clear();
	}

	/**
	 * Creates the queue first so that the lookup never hits a missing key.
	 */
	private UserMessageQueue getUserMessageQueue(String toName) {
		createUserQueueIfNotExist(toName);
		return DataManager.getInstance().getUserMessageQueue(toName);
	}

	private void createUserQueueIfNotExist(String toName) {
		DataManager manager = DataManager.getInstance();
		if (!manager.hasUserMessageQueue(toName)) {
			manager.addUserMessageQueue(toName);
		}
	}

	/**
	 * Asks for the page before the oldest history message in the queue when there is one,
	 * otherwise for the newest page.
	 */
	private void loadHistroyMessage() {
		AVIMTypedMessage msg = DataManager.getInstance().getUserMessageQueue(toName).getFirstHistoryMsg();
		if (msg == null) {
			Log.e(TAG, "调用无参历史记录函数");
			MessageLoadController.getInstance().getHistoryMessage(conversation, GETHISTORYNUM, this);
		} else {
			System.out.println("调用有参历史记录函数");
			MessageLoadController.getInstance().getHistoryMessage(conversation, msg.getMessageId(), msg.getTimestamp(),
					GETHISTORYNUM, this);
		}
	}

	/**
	 * Runs on every onResume but downloads only the avatars the adapter does not hold yet.
	 */
	private void downloadHeadImage() {
		if (chatAdapter.getMe() == null) {
			startDownloadHeaderImage(DataManager.getInstance().getCookieId(getApplicationContext()), true);
		}
		if (chatAdapter.getAnother() == null) {
			startDownloadHeaderImage(toName, false);
		}
	}

	/**
	 * idStr must be a decimal number, or Long.valueOf throws NumberFormatException. The path is
	 * bucketed by id modulo 1000, so id 2051234 goes under bucket 234.
	 */
	private void startDownloadHeaderImage(String idStr, boolean isMe) {
		Long id = Long.valueOf(idStr);
		new DownLoadUserHeadTask("http://pic.example/u/" + id % 1000 + "/" + id + "/avatar.jpg", isMe, this)
				.execute();
	}

	/**
	 * Order matters here: the window input mode is set before the content view, mChatData exists
	 * before initChatListView hands it to the adapter, and initConversation runs before
	 * loadHistroyMessage uses conversation. Both branches do the same work and differ only in
	 * where the three extras come from.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "----------onCreate");
		sendPicProcessList = new ArrayList<PicMessageSendProcess>();

		// "P" marks the patient side and "D" the doctor side, as the branches below and in onClick
		// use it.
		clientType = DataManager.getInstance().getClientType(getApplicationContext());
		initKeyboard();
		setContentView(R.layout.chat_layout_chatproject);
		myId = DataManager.getInstance().getCookieId(getApplicationContext());
		AUDIOPATH = DataManager.getInstance().getVoicePath();
		notify_history_msg_num_tv = (TextView) findViewById(R.id.notify_history_msg_num_tv);
		TextView photobook_tv = (TextView) findViewById(R.id.photobook_tv);
		photobook_tv.setOnClickListener(this);
		htmlcontent_menu_tv = (TextView) findViewById(R.id.htmlcontent_menu_tv);
		htmlcontent_menu_tv.setOnClickListener(this);
		htmlcontent_menu_out = (LinearLayout) findViewById(R.id.htmlcontent_menu_out);
		video_tv = (TextView) findViewById(R.id.video_tv);
		video_tv.setOnClickListener(this);
		initHandler();
		myNickName = DataManager.getInstance().getNickName(getApplicationContext());
		String uid = DataManager.getInstance().getCookieId(getApplicationContext());
		if (savedInstanceState == null) {
			toNickName = getIntent().getStringExtra("tonickname");
			toName = getIntent().getStringExtra("toname");
			cid = getIntent().getStringExtra("conversationId");
			initConversation(uid, cid);
			clearMessageNumInDatabase(uid, toName);
			initUserQueue();
			Log.e(TAG, TAG + "第一次新建 savedInstanceState == null");
			mChatData = new ArrayList<AVIMTypedMessage>();
			initChatListView();
			loadHistroyMessage();
		} else {
			toNickName = savedInstanceState.getString("tonickname");
			toName = savedInstanceState.getString("toname");
			cid = savedInstanceState.getString("conversationId");
			initConversation(uid, cid);
			clearMessageNumInDatabase(uid, toName);
			initUserQueue();
			Log.e(TAG, TAG + "被回收后装载数据 savedInstanceState != null");
			mChatData = new ArrayList<AVIMTypedMessage>();
			initChatListView();
			loadHistroyMessage();
		}

		// Built after toName, toNickName and myId are known, since the values are made from them.
		attrs = new HashMap<String, Object>();
		attrs.put("toNickName", toName + "↓▲" + toNickName);
		attrs.put("myNickName", myId + "↓▲" + myNickName);
		buyservice_iv = (TextView) findViewById(R.id.buyservice_iv);
		buyservice_iv.setOnClickListener(this);
		patient_info_iv = (TextView) findViewById(R.id.patient_info_iv);
		patient_info_iv.setOnClickListener(this);
		// Only the patient side checks its service time and offers the buy button; the doctor side
		// shows the patient-info button instead.
		if (clientType.equals("P")) {// 病人
			new GetServiceTime(getApplicationContext(), toName, this).execute();
			buyservice_iv.setVisibility(View.VISIBLE);
			htmlcontent_menu_out.setVisibility(View.INVISIBLE);
		} else {// 医生
			patient_info_iv.setVisibility(View.VISIBLE);
		}

		application = (AppApplication) getApplication();
		initDelayDismissView();
		faceViewPagerInit();

		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		toNickName_tv = (TextView) findViewById(R.id.toNickName_tv);
		toNickName_tv.setText("与" + toNickName + "聊天");

		face_layout = (LinearLayout) findViewById(R.id.face_layout);
		tool_layout = (LinearLayout) findViewById(R.id.tool_layout);
		ibtn1 = (ImageView) findViewById(R.id.im1);
		ibtn2 = (ImageView) findViewById(R.id.im2);
		ibtn3 = (TextView) findViewById(R.id.im3);
		pressAndRelease_tv = (TextView) findViewById(R.id.press_release_tv);
		ed = (MyEditText) this.findViewById(R.id.editText1);
		ed.addTextChangedListener(new MyTextWatcher());
		edt_bg_layout = (RelativeLayout) findViewById(R.id.edt_bg_layout);
		// Both casts require the layout to supply level-list drawables for these views.
		edt_bg_drawable = (LevelListDrawable) edt_bg_layout.getBackground();
		press_talk_layout = (RelativeLayout) findViewById(R.id.press_talk_layout);
		press_talk_layout.setOnTouchListener(new PressTalkOnTouchListener());
		ed.setAct(this);
		ed.setOnTouchListener(new EditTextOnTouchListener());
		filling_layout = (LinearLayout) findViewById(R.id.filling_layout);
		// Edits the layout params in place; this takes effect because it runs before the first
		// layout pass.
		setLayoutHeight(filling_layout);

		face_iv = (ImageView) findViewById(R.id.face_iv);
		face_bg_drawable = (LevelListDrawable) face_iv.getDrawable();

		m = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The same three keys are read back in onCreate when the activity is recreated.
		outState.putString("tonickname", toNickName);
		outState.putString("toname", toName);
		outState.putString("conversationId", cid);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		cancelChatNotfication();
		filling_layout.setVisibility(View.GONE);
		application.setSendFinDelegate(this);
		application.setMessageDelegate(this);
		downloadHeadImage();
		createUserQueueIfNotExist(toName);
		Log.e(TAG, "---------onResume-------");
		// onReloadflag is set in onPause, so the first onResume after onCreate skips this reload.
		if (onReloadflag) {
			Log.e(TAG, "onResume loadData---------------");
			loadData(false, false);
		}

		if (hasSendPicTask()) {
			startSendPicTask();
		}

		// rVideoPath is set in onActivityResult or onNewIntent, both of which run before onResume;
		// clearing it stops a resend on the next resume.
		if (rVideoPath != null && rVideoPath.length() != 0) {
			sendVideoMsg(rVideoPath);
			rVideoPath = null;
		}
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e(TAG, "----------onNewIntent");
		if (intent.getBooleanExtra("SEND_PIC_LIST", false)) {
			Log.e(TAG, "-----action=SEND_PIC_LIST-------new intent test data=" + intent.getStringExtra("sendpiclist"));
			if (sendPicProcessList != null)
				sendPicProcessList.clear();
			makeSendProcessList(intent.getStringExtra("sendpiclist"), sendPicProcessList);
		} else if (intent.getBooleanExtra("buyresult", false)) {
			Log.e(TAG, "in onNewIntent. Return from buyresult");
		} else if (intent.getStringExtra("videopath") != null) {

			rVideoPath = intent.getStringExtra("videopath");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "-------onActivityResult");
		if (requestCode == REQUEST_BUY) {// 判断支付是否成功
			new GetServiceTime(getApplicationContext(), toName, this).execute();
		} else if (requestCode == REQUEST_VIDEO) {
			if (resultCode == RESULT_OK && data != null) {
				Log.e(TAG, "录制视频成功返回！");
				rVideoPath = data.getStringExtra("videopath");
			}
		}

	}

	private String rVideoPath;

	@Override
	protected void onPause() {
		super.onPause();
		onReloadflag = true;
		application.setSendFinDelegate(null);
		application.setMessageDelegate(null);
	}

	@Override
	protected void onDestroy() {
		if (sendPicProcessList != null) {
			sendPicProcessList.clear();
		}
		mChatListView.setVisibility(View.INVISIBLE);
		chatAdapter = null;
		handler = null;
		releaseVoice();
		releaseRecorder();
		dTimer.cancel();
		if (lists != null)
			lists.clear();
		super.onDestroy();

	}

	/**
	 * Resets the unread count to "0" only when a conversation row already exists for this user and
	 * peer.
	 */
	private void clearMessageNumInDatabase(String uid, String toName) {
		if (uid != null && DataBaseUtil.hasConversation(getApplicationContext(), uid, toName)) {
			DataBaseUtil.updateConversationMsgNew(getApplicationContext(), toName, "0");
			DataManager.getInstance().setConversationNoNewMSG(getApplicationContext(), toName);
		}
	}

	private String myId;
	private TextView patient_info_iv;
	Html.ImageGetter imageGetter;
	private TextView htmlcontent_menu_tv;

	/**
	 * The nickname is set only when the queue is newly created, so an existing queue keeps its
	 * name.
	 */
	private void initUserQueue() {
		if (!DataManager.getInstance().hasUserMessageQueue(toName)) {
			DataManager.getInstance().addUserMessageQueue(toName);
			DataManager.getInstance().getUserMessageQueue(toName).setNickName(toNickName);
		}
	}

	/**
	 * A null conversation only shows a toast; every send method then checks conversation and does
	 * nothing.
	 */
	private void initConversation(String uid, String cid) {
		conversation = AVIMClient.getInstance(uid).getConversation(cid);
		if (conversation == null) {
			Toast.makeText(getApplicationContext(), "会话初始化失败，请检查网络！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only a string with at least one comma is handled; "a.jpg,b.jpg," gives two sends, because
	 * split drops the trailing empty part, while a single "a.jpg" adds none.
	 */
	private void makeSendProcessList(String liststr, List<PicMessageSendProcess> sendlist) {
		if (liststr != null && !liststr.equals("") && liststr.indexOf(",") != -1) {
			String[] strs = liststr.split(",");
			for (int i = 0; i < strs.length; i++) {
				PicMessageSendProcess process = new PicMessageSendProcess(getApplicationContext(), conversation,
						makePicEntity(strs[i]), this);
				sendPicProcessList.add(process);
			}
		}
	}

	/**
	 * The picture message gets the same attrs as the other outgoing types.
	 */
	private AVIMTypedMessage makePicEntity(String path) {
		DataManager manager = DataManager.getInstance();
		AVIMImageMessage msg = manager.makePicEntity(path);
		msg.setAttrs(attrs);
		Log.e(TAG, "--发送前--msg.fileUrl=" + msg.getFileUrl());
		return msg;
	}

	private void cancelChatNotfication() {
		NotificationController.getInstance().cancelNotification(getApplicationContext(),
				NotificationController.NOTIFICATION_CHATMSG_ID);
	}

	private void initDelayDismissView() {
		dTimer = new Timer();
	}

	/**
	 * Starts recording 300 ms after the press; a release within 300 ms cancels the timer in
	 * ACTION_UP before anything is recorded.
	 */
	private void startRecordVoice() {
		if (mRecordStartTimer == null) {
			mRecordStartTimer = new Timer();
			StartHtmlRecordTask task = new StartHtmlRecordTask(getApplicationContext(), handler);
			mRecordStartTimer.schedule(task, 300);
		}
	}

	private void stopRecordVoice() {
		RecorderManager manager = RecorderManager.getInstance(this);
		manager.reset();
	}

	private void initChatListView() {
		mChatListView = (PullRefreshChatListView) findViewById(R.id.chatListView);
		mChatListView.setListener(this);
		mChatListView.setOnRefreshListener(this);
		chatAdapter = new ChatViewAdapter(getApplicationContext(), mChatData, mChatListView, this);
		mChatListView.setAdapter(chatAdapter);
	}

	private void scrollToBottom() {
		// An empty list selects position 0; otherwise the last row, so 5 messages select position
		// 4.
		mChatListView.setSelection(mChatData == null || mChatData.isEmpty() ? 0 : mChatData.size() - 1);
	}

	private void scrollToTop() {
		mChatListView.scrollTo(0, 0);
	}

	private void smoothScrollToBottom() {
		// Passes the size rather than the last index, so 5 messages scroll toward position 5.
		mChatListView.smoothScrollToPosition(mChatData == null || mChatData.isEmpty() ? 0 : mChatData.size());
	}

	/**
	 * Builds one grid page per FACEPAGENUMS, with page 0 checked first on the radio group.
	 */
	private void faceViewPagerInit() {
		rg = (RadioGroup) findViewById(R.id.face_radiogroup);
		r1 = (RadioButton) findViewById(R.id.first_radiobtn);
		r2 = (RadioButton) findViewById(R.id.second_radiobtn);
		r3 = (RadioButton) findViewById(R.id.third_radiobtn);
		r4 = (RadioButton) findViewById(R.id.fourth_radiobtn);
		rg.check(r1.getId());

		face_vp = (MyViewPager) this.findViewById(R.id.face_viewpager);
		lists = new ArrayList<>();
		for (int i = 0; i < FACEPAGENUMS; i++) {
			GridView gv = (GridView) LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.face_gridview_chatproject, face_vp, false);
			initGridView(gv, i);
			lists.add(gv);
		}
		faceadapter = new FaceViewPagerAdapter(lists);
		face_vp.setAdapter(faceadapter);
		face_vp.setOnPageChangeListener(new PageChangeListener());
	}

	private void initGridView(GridView gv, int pageIndex) {
		int[] ids = null;

		DataManager manager = DataManager.getInstance();
		// A page index outside 0 to 3 leaves ids null.
		switch (pageIndex) {
		case 0:
			ids = manager.getFacePageOneIds();
			break;
		case 1:
			ids = manager.getFacePageTwoIds();
			break;
		case 2:
			ids = manager.getFacePageThreeIds();
			break;
		case 3:
			ids = manager.getFacePageFourIds();
			break;

		default:
			break;
		}
		GridViewAdapter ad = new GridViewAdapter(getApplicationContext(), ids);
		gv.setAdapter(ad);
		gv.setOnItemClickListener(this);
	}

	/**
	 * Starts in resize mode with the keyboard hidden and reads the stored keyboard height.
	 */
	private void initKeyboard() {
		// 监听键盘弹出并改变布局的效果
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		keyType = Keyboard.RESIZE;
		keyboardHeight = DataManager.getInstance().getKeyboardHeight(getApplicationContext());
		System.out.println("读出的键盘高度：" + keyboardHeight);
	}

	public void openKeyboard() {
		ed.performClick();
		softInputShow = true;
	}

	/**
	 * Switches back to resize mode if pan mode is active, then forces the keyboard up.
	 */
	public void openKeyboardForce() {
		if (keyType == Keyboard.PAN)
			changeInputResizeType();
		edtextGetFocus();
		softInputShow = true;
		m.showSoftInput(ed, InputMethodManager.SHOW_FORCED);
	}

	public void closeKeyboard() {
		softInputShow = false;
		m.hideSoftInputFromWindow(ed.getWindowToken(), 0);
	}

	public boolean keyboardIsOpen() {
		return softInputShow;
	}

	public boolean fillingViewVisable() {
		return filling_layout.getVisibility() == View.VISIBLE;
	}

	private void setLayoutHeight(LinearLayout layout) {
		LayoutParams params = layout.getLayoutParams();
		params.height = keyboardHeight;
	}

	/**
	 * Resets the voice toggle to text input, then has three cases. With the keyboard up it
	 * switches to pan, hides the keyboard and shows the tool panel in its place. With the filling
	 * panel showing emoji, it swaps to tools. With the filling panel showing tools, it opens the
	 * keyboard and, after 500 ms, hides the panel and returns to resize mode.
	 */
	public void toolBtnClicked(View view) {
		LevelListDrawable d = (LevelListDrawable) ibtn1.getDrawable();
		d.setLevel(0);
		System.out.println("im1clicked 222222");
		edt_bg_layout.setVisibility(View.VISIBLE);
		press_talk_layout.setVisibility(View.GONE);
		asyncSmoothScrollToBottom();
		if (softInputShow) {// 键盘显示，关闭键盘
			changeInputPanType();// 切换为盖住式
			closeKeyboard();
			filling_layout.setVisibility(View.VISIBLE);
			face_layout.setVisibility(View.GONE);// 把face_layout设为不显示
			face_bg_drawable.setLevel(0);// 切换为笑脸图标
			tool_layout.setVisibility(View.VISIBLE);
		} else {
			if (fillingViewVisable()) {// filling_layout为显示

				if (face_layout.getVisibility() == View.VISIBLE) {// face_layout为显示
					face_layout.setVisibility(View.GONE);
					face_bg_drawable.setLevel(0);// 切换为笑脸图标
					tool_layout.setVisibility(View.VISIBLE);
				} else {// face_layout为不显示
					changeInputPanType();// 切换为盖住式
					edtextGetFocus();
					softInputShow = true;
					m.showSoftInput(ed, InputMethodManager.SHOW_FORCED);
					// 延迟0.5秒，在显示键盘之后隐藏filling_layout并切换为调整式
					Timer timer = new Timer();
					// TimerTask runs on a timer thread that must not touch views, so it only posts
					// to keyboardHandler.
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							keyboardHandler.sendEmptyMessage(1);
						}
					}, 500);
				}
			} else {
				filling_layout.setVisibility(View.VISIBLE);
				face_layout.setVisibility(View.GONE);// 把face_layout设为不显示
				face_bg_drawable.setLevel(0);// 切换为笑脸图标
				tool_layout.setVisibility(View.VISIBLE);

			}
		}
		mClickType = LastClickType.TOOLBTN;
	}

	/**
	 * Created during field initialization on the thread that builds the activity, so code 1 runs
	 * its view changes on the UI thread.
	 */
	Handler keyboardHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				filling_layout.setVisibility(View.GONE);
				changeInputResizeType();// 切换为调整式
			}
		}
	};

	/**
	 * Mirrors toolBtnClicked with the emoji panel in place of the tool panel; the icon level
	 * follows which panel is showing.
	 */
	public void faceBtnClicked(View view) {
		if (softInputShow) {// 键盘显示，关闭键盘，显示facelayout
			changeInputPanType();// 切换为盖住式
			closeKeyboard();
			filling_layout.setVisibility(View.VISIBLE);
			tool_layout.setVisibility(View.GONE);
			face_layout.setVisibility(View.VISIBLE);
			face_bg_drawable.setLevel(1);// 切换为键盘图标
		} else {
			if (fillingViewVisable()) {// filling_layout为显示
				if (tool_layout.getVisibility() == View.VISIBLE) {// tool_layout为显示,对应face_bg_drawable为0
					tool_layout.setVisibility(View.GONE);
					face_layout.setVisibility(View.VISIBLE);
					face_bg_drawable.setLevel(1);// 切换为键盘图标
				} else {
					face_bg_drawable.setLevel(0);// 切换为笑脸图标
					changeInputPanType();// 切换为盖住式
					edtextGetFocus();
					softInputShow = true;
					m.showSoftInput(ed, InputMethodManager.SHOW_FORCED);
					// 延迟0.5秒，在显示键盘之后隐藏filling_layout并切换为调整式
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							keyboardHandler.sendEmptyMessage(1);
						}
					}, 500);
				}
			} else {
				filling_layout.setVisibility(View.VISIBLE);
				tool_layout.setVisibility(View.GONE);
				face_layout.setVisibility(View.VISIBLE);
				face_bg_drawable.setLevel(1);// 切换为键盘图标
			}
		}
		mClickType = LastClickType.FACEBTN;
	}

	public void setFaceDrawableLevel(int level) {
		face_bg_drawable.setLevel(level);
	}

	public void setEditTextDrawableLevel(int level) {
		edt_bg_drawable.setLevel(level);
	}

	public void setEditTextCursorVisable(boolean isVisable) {
		ed.setCursorVisible(isVisable);
	}

	/**
	 * Gated by hasServiceTime. The level of ibtn1's drawable decides the mode: at level 0 it
	 * switches to press-to-talk and hides the keyboard, at level 1 it switches back to the edit
	 * box and forces the keyboard open.
	 */
	public void im1Clicked(View view) {
		if (!hasServiceTime) {
			noServiceTimeDialog = DialogController.createNotifyNoServiceTimeDialog(this, this, null);
			noServiceTimeDialog.show();
		} else {
			mClickType = LastClickType.OTHER;
			LevelListDrawable d = (LevelListDrawable) ibtn1.getDrawable();
			int i = d.getLevel();
			if (i == 0) {
				d.setLevel(1);
				System.out.println("im1clicked 111111");
				edt_bg_layout.setVisibility(View.GONE);
				press_talk_layout.setVisibility(View.VISIBLE);
				filling_layout.setVisibility(View.GONE);
				if (keyboardIsOpen())
					closeKeyboard();
			} else {
				d.setLevel(0);
				System.out.println("im1clicked 222222");
				edt_bg_layout.setVisibility(View.VISIBLE);
				press_talk_layout.setVisibility(View.GONE);
				setEditTextCursorVisable(true);
				openKeyboardForce();
			}
		}
	}

	/**
	 * The message is added to the list and the sound plays before the network send, so a failed
	 * send leaves the row shown and only toasts. The text is the raw edit-box content, emoji
	 * tokens included. On success the message is recorded in the user queue and the database.
	 */
	public void sendBtnClicked(View view) {
		if (!hasServiceTime) {
			noServiceTimeDialog = DialogController.createNotifyNoServiceTimeDialog(this, this, null);
			noServiceTimeDialog.show();
		} else {
			if (conversation != null) {
				final AVIMTextMessage msg = new AVIMTextMessage();
				msg.setText(getEdTextContent());
				msg.setAttrs(attrs);
				System.out.println("消息发送之前，msg.getMessageId()=" + msg.getMessageId());
				addSendTextMsgInView(msg);
				playSendMsgVoice();
				conversation.sendMessage(msg, new AVIMConversationCallback() {
					@Override
					public void done(AVException e) {
						if (e == null) {
							DataManager.getInstance().addItem(toName, msg);
							DataManager.getInstance().getUserMessageQueue(toName).plusCurrentIndex();
							DataManager.getInstance().updateOrAddMemoryAndDatabase(getApplicationContext(), msg);
							System.out.println("消息发送成功，msg.getMessageId()=" + msg.getMessageId());
							Log.e(TAG, "发送消息content=" + msg.getContent());
							Log.e(TAG, "发送消息=" + msg.toString());
						} else {
							Toast.makeText(getApplicationContext(), "您刚刚的文字消息发送失败", Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	/**
	 * The recording must pass hasPermission first; the duration is the whole-second voiceDuration
	 * computed on ACTION_UP.
	 */
	private void sendAudioMsg() {
		if (conversation != null) {
			RecorderManager manager = RecorderManager.getInstance(this);
			if (hasPermission(manager)) {
				final AVIMAudioMessage msg = manager.createMsg(manager.getPath(),
						StringUtil.makeDurationLongToStr(voiceDuration));
				Log.e(TAG, "发送前：语音时长=" + msg.getDuration());
				msg.setAttrs(attrs);
				addSendAudioMsgInView(msg);
				playSendMsgVoice();
				conversation.sendMessage(msg, new AVIMConversationCallback() {
					@Override
					public void done(AVException e) {
						if (e == null) {
							Log.e(TAG, "发送成功后：语音时长=" + msg.getDuration());
							DataManager.getInstance().getUserMessageQueue(toName).add(msg);
							DataManager.getInstance().getUserMessageQueue(toName).plusCurrentIndex();
							DataManager.getInstance().updateOrAddMemoryAndDatabase(getApplicationContext(), msg);
							System.out.println("消息发送成功，msg.getMessageId()=" + msg.getMessageId() + ",msg.getText()="
									+ msg.getText());
						} else {
							Toast.makeText(getApplicationContext(), "发送语音失败", Toast.LENGTH_LONG).show();
						}
					}
				});
			} else {
				DialogController.displayPermissionErro(this, "您拒绝了使用录音的权限或者有其他app正在占用录音设备，请检查后重试！");
			}
		}
	}

	/**
	 * A path that no longer exists is skipped silently. The message text is the file name, which
	 * the video row click later looks for under the video folder.
	 */
	private void sendVideoMsg(String videoPath) {
		if (conversation != null) {
			File f = new File(videoPath);
			if (f.exists()) {
				try {
					final AVIMVideoMessage msg = new AVIMVideoMessage(videoPath);
					msg.setText(f.getName());
					msg.setAttrs(attrs);
					addSendVideoMsgInView(msg);
					playSendMsgVoice();
					conversation.sendMessage(msg, new AVIMConversationCallback() {
						@Override
						public void done(AVException e) {
							if (e == null) {
								Log.e(TAG, "发送视频成功！！");
								DataManager.getInstance().getUserMessageQueue(toName).add(msg);
								DataManager.getInstance().getUserMessageQueue(toName).plusCurrentIndex();
								DataManager.getInstance().updateOrAddMemoryAndDatabase(getApplicationContext(), msg);
							} else {
								Toast.makeText(getApplicationContext(), "发送视频视频", Toast.LENGTH_LONG).show();
							}
						}
					});
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					Toast.makeText(getApplicationContext(), "发送视频失败", Toast.LENGTH_LONG).show();
				} catch (IOException e1) {
					e1.printStackTrace();
					Toast.makeText(getApplicationContext(), "发送视频失败", Toast.LENGTH_LONG).show();
				}
			}

		}
	}

	/**
	 * A recording under 100 bytes is taken as a failed capture, for example with no permission or
	 * a busy device, and its file is deleted.
	 */
	private boolean hasPermission(RecorderManager manager) {
		if (manager.getFileSize() < 100) {
			Log.e(TAG, "录音失败，请检查权限是否未打开！file size=" + manager.getFileSize());
			manager.deleteVoiceFile();
			return false;
		} else {
			return true;
		}
	}

	private void addSendTextMsgInView(AVIMTextMessage msg) {
		chatAdapter.addItem(msg);
		// Clearing the edit box also fires MyTextWatcher, which brings back the tool icon in place
		// of the send button.
		ed.setText("");
		asyncSmoothScrollToBottom();
	}

	private void addSendAudioMsgInView(AVIMAudioMessage msg) {
		chatAdapter.addItem(msg);
		asyncSmoothScrollToBottom();
	}

	private void addSendVideoMsgInView(AVIMVideoMessage msg) {
		chatAdapter.addItem(msg);
		asyncSmoothScrollToBottom();
	}

	/**
	 * addItem refreshes the adapter at once; addItemNotRefresh leaves the refresh to the caller,
	 * as in loadData and startSendPicTask.
	 */
	private void addItem(AVIMTypedMessage entity) {
		chatAdapter.addItem(entity);
	}

	private void addItemNotRefresh(AVIMTypedMessage entity) {
		chatAdapter.addItemNotRefresh(entity);
	}

	public void pressToTalkClicked(View view) {
		System.out.println("clicked!!!!");
	}

	// ************************* 处理聊天窗口上拉运动问题

	private void changeInputPanType() {
		// Pan mode keeps the layout size fixed, so showing or hiding the keyboard does not resize
		// the window while the filling panel stands in for it.
		keyType = Keyboard.PAN;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	private void changeInputResizeType() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		keyType = Keyboard.RESIZE;
	}

	public void setGone() {
		filling_layout.setVisibility(View.GONE);
	}

	@Override
	public void onHeightChange(int size) {
		System.out.println("ChatActivity.onHeightChange()---------------");
		// 高度变化小于-100时认为软键盘已收回
		if (size < -100) {
			softInputShow = false;
		}
		asyncScrollToBottom();
	}

	private void asyncScrollToTop() {
		// The 100 ms delay lets the list lay out the refreshed rows before scrolling; focus goes
		// back to the edit box afterwards.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG, "-----------asyncScrollToTop");
				scrollToTop();
				edtextGetFocus();
			}
		}, 100L);
	}

	private void asyncScrollToBottom() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG, "-----------asyncScrollToBottom");
				scrollToBottom();
				edtextGetFocus();
			}
		}, 100L);
	}

	private void asyncSmoothScrollToBottom() {
		// Uses a longer 300 ms delay before the smooth scroll.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG, "-----------asyncScrollToBottom");
				smoothScrollToBottom();
				edtextGetFocus();
			}

		}, 300L);
	}

	static enum Keyboard {
		PAN, RESIZE
	}

	/**
	 * Records which control last changed the input area.
	 */
	static enum LastClickType {
		FACEBTN, TOOLBTN, OTHER
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			System.out.println("---------------------index=" + position);
			switch (position) {
			case 0:
				rg.check(R.id.first_radiobtn);
				mCurrentPageIndex = 0;
				break;
			case 1:
				rg.check(R.id.second_radiobtn);
				mCurrentPageIndex = 1;
				break;
			case 2:
				rg.check(R.id.third_radiobtn);
				mCurrentPageIndex = 2;
				break;
			case 3:
				rg.check(R.id.fourth_radiobtn);
				mCurrentPageIndex = 3;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Drives press-to-talk: DOWN schedules the recording, MOVE tracks whether the finger left the
	 * top edge, UP sends or discards, CANCEL discards. It returns false, so the layout still gets
	 * the events.
	 */
	class PressTalkOnTouchListener implements View.OnTouchListener {
		boolean out = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				out = false;
				actionUp = false;
				recording = false;
				pressAndRelease_tv.setText("松开 结束");
				pressDuration = System.currentTimeMillis();
				startRecordVoice();
				break;
			case MotionEvent.ACTION_MOVE:
				// A y below 0 means the finger has slid above the view, which marks the recording
				// to be cancelled on release.
				if (event.getY() < 0) {
					if (audiodialog != null && recording == true) {
						audiodialog.changeLayout2();
					}
					out = true;
				}
				if (event.getY() > 0) {
					out = false;
					if (audiodialog != null && recording == true) {
						audiodialog.changeLayout1();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				actionUp = true;
				Log.e(TAG, "----MotionEvent.ACTION_UP!");
				pressAndRelease_tv.setText("按住 说话");
				// A press shorter than 300 ms ends before the start timer fires, so only the timer
				// is cancelled.
				if (System.currentTimeMillis() - pressDuration < 300) {
					mRecordStartTimer.cancel();
					mRecordStartTimer = null;
					break;
				}
				mRecordStartTimer.cancel();
				mRecordStartTimer = null;
				stopRecordVoice();
				// Whole seconds plus one: a 2400 ms recording gives 2 + 1 = 3, and exactly 3000 ms
				// gives 4.
				voiceDuration = (System.currentTimeMillis() - recordStartTime) / 1000 + 1;
				Log.e(TAG, "抬手时duration：" + voiceDuration);
				if (recording) {
					Log.e(TAG, "recording = true !(-------------------)");
					if (!out) {
						sendAudioMsg();
					} else {
						RecorderManager.getInstance(ChatActivity.this).deleteVoiceFile();
						System.out.println("delete file!");
						Toast.makeText(getApplicationContext(), "取消发送！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Log.e(TAG, "recording = false !(-------------------)");
				}
				if (audiodialog != null) {
					audiodialog.hide();
					Log.e(TAG, "hide");
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				Log.e(TAG, "MotionEvent.ACTION_CANCEL!");
				actionUp = true;
				pressAndRelease_tv.setText("按住 说话");
				if (mRecordStartTimer != null) {
					mRecordStartTimer.cancel();
					mRecordStartTimer = null;
				}
				stopRecordVoice();
				// Only a recording that actually started has a file to delete.
				if (recording) {
					RecorderManager.getInstance(ChatActivity.this).deleteVoiceFile();
					recording = false;
				}
				if (audiodialog != null) {
					audiodialog.hide();
				}
				break;
			default:
				break;
			}
			return false;
		}
	}

	class EditTextOnTouchListener implements View.OnTouchListener {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.e(TAG, "---------DOWN!!!!!!!!!!");
				m.showSoftInput(ed, InputMethodManager.SHOW_FORCED);// 软件盘显示
				setEditTextCursorVisable(true);
				mClickType = LastClickType.OTHER;
				setEditTextDrawableLevel(1);
				if (!fillingViewVisable()) {// filling_layout不显示，切换为调整式
					softInputShow = true;
					changeInputResizeType();
				} else {// 需要手动切换成覆盖
					changeInputPanType();
					softInputShow = true;
					face_bg_drawable.setLevel(0);// 切换为笑脸图标
					// 延迟0.5秒，在显示键盘之后隐藏filling_layout并切换为调整式
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							keyboardHandler.sendEmptyMessage(1);
						}
					}, 500);
				}

				return true;
			}
			return false;
		}
	}

	/**
	 * Sends TEXTNOTEMPTY only on the change from empty to non-empty, so the scale animation plays
	 * once per change, while TEXTEMPTY is sent every time the text becomes empty.
	 */
	class MyTextWatcher implements TextWatcher {
		String str;
		boolean lastisempty = true;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			str = ed.getText().toString();
			if (str == null || str.equals("")) {
				textHandler.sendEmptyMessage(TEXTEMPTY);
				System.out.println("--------------text变为空");
				lastisempty = true;
			} else {
				if (lastisempty) {
					textHandler.sendEmptyMessage(TEXTNOTEMPTY);
					lastisempty = false;
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	/**
	 * Code 1 shows ibtn2 and hides ibtn3; code 2 does the reverse and animates ibtn3.
	 */
	private Handler textHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ibtn2.setVisibility(View.VISIBLE);
				ibtn3.setVisibility(View.GONE);
				break;
			case 2:
				ibtn2.setVisibility(View.GONE);
				ibtn3.setVisibility(View.VISIBLE);
				AnimationController.addScaleAnimation(ibtn3);
				break;
			default:
				break;
			}
		}

	};

	private int getDrawableIdByTag(GridViewAdapter.ViewTag tag) {
		return tag.getId();
	}

	/**
	 * True when the text ends in an emoji token: "hi[fac12]&}" has "[fac" at 2 and "]&}" at 8, a
	 * gap of 6, so it passes. A three-digit index gives a gap of 7 and fails.
	 */
	private boolean editTextEndWithFlag() {
		int lastIndex = getEdTextContent().lastIndexOf("[fac");
		if (lastIndex != -1 && getEdTextContent().endsWith("]&}")
				&& (getEdTextContent().lastIndexOf("]&}") - lastIndex <= 6)) {
			return true;
		} else
			return false;
	}

	private String getEdTextContent() {
		return ed.getText().toString();
	}

	/**
	 * The delete cell removes a whole emoji token when the cursor sits at the end right after one,
	 * and otherwise removes the one character before the cursor. Any other cell appends an emoji.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GridViewAdapter.ViewTag tag = (GridViewAdapter.ViewTag) view.getTag();
		if (tag != null) {
			if (tag.getId() == R.drawable.delete) {// 为删除按钮
				if (!editTextEmpty()) {
					if (editTextEndWithFlag() && ed.getSelectionStart() == getEdTextContent().length()) {
						int i = getEdTextContent().lastIndexOf("[fac");
						edDelete(i);
					} else if (ed.getSelectionStart() > 0) {
						edDelete(ed.getSelectionStart() - 1);
					}
				}
			} else {// 向edittext中添加表情
				addIconInEditText(position, tag);
			}
		}
	}

	private void edDelete(int start) {
		// Deletes from start up to the cursor, so start must not be past the cursor.
		ed.getEditableText().delete(start, ed.getSelectionStart());
	}

	private boolean editTextEmpty() {
		return getEdTextContent().equals("") ? true : false;
	}

	/**
	 * The global index is page * 20 + position, so page 2, position 5 gives 45 and the token
	 * "[fac45]&}". The span covers the whole token, so the box shows an image while the text keeps
	 * the token. The drawable comes from the tag's id.
	 */
	private void addIconInEditText(int position, GridViewAdapter.ViewTag tag) {
		int index = mCurrentPageIndex * 20 + position;
		System.out.println("position is " + position);
		Drawable d = getResources().getDrawable(getDrawableId(index, tag));
		d.setBounds(0, 0, (int) (getResources().getDimension(R.dimen.chat_face_width)),
				(int) (getResources().getDimension(R.dimen.chat_face_width)));
		VerticalImageSpan is = new VerticalImageSpan(d);

		SpannableString ss = new SpannableString("[fac" + String.valueOf(index) + "]&}");
		// The span length is the digit count plus 7, for the four characters of "[fac" and the
		// three of "]&}".
		ss.setSpan(is, 0, String.valueOf(index).length() + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ed.append(ss);
		System.out.println(ed.getText());
		System.out.println("长度=" + getEdTextContent().length());
	}

	private int getDrawableId(int index, GridViewAdapter.ViewTag tag) {

		return getDrawableIdByTag(tag);

	}

	public void listenRadioClicked(View view) {
		System.out.println("listenRadioClicked-----------------");
	}

	@Override
	public void onClick(View v) {
		// Voice rows toggle: tapping the playing row stops it; tapping another row stops the old
		// animation and sound and starts the new one. The finish task is rescheduled each time.
		if (v.getId() == R.id.ll_radiocontent) {
			VoiceViewTag voicetag = (VoiceViewTag) v.getTag();
			if (lastvoiceview == null) {
				startVoiceAnim(v);
				playVoice(voicetag);
				startFinishVoiceTask(voicetag);
				lastvoiceview = v;
			} else {
				stopFinishVoiceTask();
				stopVoice(voicetag);
				if (v == lastvoiceview) {
					stopVoiceAnim(v);
					lastvoiceview = null;
				} else {
					stopVoiceAnim(lastvoiceview);
					startVoiceAnim(v);
					playVoice(voicetag);
					startFinishVoiceTask(voicetag);
					lastvoiceview = v;
				}
			}
		} else if (v.getId() == R.id.photobook_tv) {
			if (!hasServiceTime) {
				noServiceTimeDialog = DialogController.createNotifyNoServiceTimeDialog(this, this, null);
				noServiceTimeDialog.show();
			} else {
				setGone();
				Intent intent = new Intent(getApplicationContext(), PicShowActivity.class);
				intent.putExtra("toNickName", toNickName);
				intent.putExtra("name", toName);
				intent.putExtra("conversationId", cid);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.iv_chatcontent) {
			// A picture already saved locally is opened by its path; otherwise the message is
			// stored on the application for the preview screen to fetch from the server.
			AVIMImageMessage msg = (AVIMImageMessage) v.getTag(R.id.msg_tag);
			if (msg != null) {
				Intent intent = new Intent(getApplicationContext(), SimplePreviewActivity.class);

				String filepath = DataManager.getInstance().getPicPath() + File.separator + msg.getText();
				File f = new File(filepath);
				if (f.exists()) {
					intent.putExtra("from", "fromlocal");
					intent.putExtra("bitmapkey", filepath);
				} else {
					application.setTempMSG(msg);
					intent.putExtra("from", "fromserver");
				}
				startActivity(intent);
			}
		} else if (v.getId() == R.id.video_chatcontent) {
			AVIMVideoMessage msg = (AVIMVideoMessage) v.getTag(R.id.msg_tag);
			if (msg != null) {
				String filepath = DataManager.getInstance().getVideoPath() + File.separator + msg.getText();
				File f = new File(filepath);
				if (f.exists()) {
					playVideo(filepath);
				} else {
					Toast.makeText(getApplicationContext(), "文件已经被删除", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (v.getId() == R.id.order_view_ll) {// 订单详情和图片文件按钮
			AVIMImageMessage msg = (AVIMImageMessage) v.getTag(R.id.msg_tag);
			ChatOrderJsonBean bean = MessageUtil.makeChatOrderBean(getApplicationContext(), msg);
			Intent intent = new Intent(getApplicationContext(), OrderDetailActivity.class);
			intent.putExtra("fileurl", bean.getPicurl());
			intent.putExtra("filename", msg.getText());
			intent.putExtra("bean", bean);
			startActivity(intent);
		} else if (v.getId() == R.id.htmlcontent_view_ll) {
			// 内容详情
			setGone();
			Intent intent = null;
			// The content screen is opened through an implicit action chosen by client type.
			if (clientType.equals("D")) {
				intent = new Intent("DOCTOR_START_CONTENTEDITACTIVITY_TEST");
			} else {
				intent = new Intent("PATIENT_START_CONTENTEDITACTIVITY_TEST");
			}
			String id = (String) v.getTag(R.id.msg_tag);
			intent.putExtra("id", id);
			intent.putExtra("personid", toName);
			startActivity(intent);
		} else if (v.getId() == R.id.patient_info_iv) {
			Intent intent = new Intent("DOCTOR_LOOK_PATIENT_INFO");
			intent.putExtra("personid", toName);
			startActivity(intent);
		} else if (v.getId() == R.id.arrow_back) {
			selfFinish();
		} else if (v.getId() == R.id.know_tv) {
			// Dismisses the no-service-time dialog that was created last.
			noServiceTimeDialog.dismiss();
		} else if (v.getId() == R.id.buyservice_iv) {
			Intent intent = new Intent("PATIENT_DOCTORDETAILACTIVITY_ACTION");
			intent.putExtra("from", ChatActivity.class.toString());
			intent.putExtra("id", toName);
			// Started for a result, so onActivityResult re-queries the service time after buying.
			startActivityForResult(intent, REQUEST_BUY);
		} else if (v.getId() == R.id.htmlcontent_menu_tv) {
			Intent intent = new Intent("DOCTOR_START_CONTENTMENUACTIVITY");
			intent.putExtra("personid", toName);
			startActivity(intent);
		} else if (v.getId() == R.id.video_tv) {
			if (!hasServiceTime) {
				noServiceTimeDialog = DialogController.createNotifyNoServiceTimeDialog(this, this, null);
				noServiceTimeDialog.show();
			} else {
				setGone();
				chatAdapter.refreshView();
				// 去录制视频，成功后执行消息发送
				Intent intent = new Intent(getApplicationContext(), VideoRecorderActivity.class);
				intent.putExtra("personid", toName);
				startActivityForResult(intent, REQUEST_VIDEO);
			}
		}
	}

	/**
	 * Pins the intent to the first activity that can show MP4 files. With none found it starts the
	 * implicit intent as it is, which throws ActivityNotFoundException if nothing handles it.
	 */
	private void playVideo(String videoPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + videoPath), "video/mp4");
		List<ResolveInfo> infos = getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		if (infos != null && infos.size() > 0) {
			ResolveInfo info = infos.get(0);
			Log.i(TAG, "----info.activityInfo.packageName=" + info.activityInfo.packageName
					+ " ,----info.activityInfo.name=" + info.activityInfo.name);
			intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
			infos.clear();
		}
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		System.out.println("---------------onBackPressed()");
		selfFinish();
	}

	/**
	 * Clears the unread count again before leaving and returns a result flag to the caller.
	 */
	private void selfFinish() {
		String uid = DataManager.getInstance().getCookieId(getApplicationContext());
		clearMessageNumInDatabase(uid, toName);
		Intent data = new Intent();
		data.putExtra("comebackfromchat", true);
		setResult(RESULT_OK, data);
		finish();
	}

	private void playVoice(VoiceViewTag tag) {
		MusicPlayerManager player = MusicPlayerManager.getInstance();
		player.play(DataManager.getInstance().getVoicePath() + File.separator + tag.getFileName());
	}

	private void stopVoice(VoiceViewTag tag) {
		MusicPlayerManager player = MusicPlayerManager.getInstance();
		player.stop();
	}

	private void releaseRecorder() {
		RecorderManager manager = RecorderManager.getInstance(this);
		manager.release();
	}

	private void releaseVoice() {
		MusicPlayerManager player = MusicPlayerManager.getInstance();
		player.release();
	}

	/**
	 * Cancels any earlier finish task, then schedules the new one after the message's duration in
	 * seconds, so 5 s fires after 5000 ms.
	 */
	private void startFinishVoiceTask(VoiceViewTag tag) {
		long duration = tag.getDuration();
		if (finishVoiceTask != null) {
			finishVoiceTask.cancel();
		}
		finishVoiceTask = new PlayFinishVoiceTask(handler, getApplicationContext());
		dTimer.schedule(finishVoiceTask, duration * 1000);
	}

	private void stopFinishVoiceTask() {
		if (finishVoiceTask != null) {
			finishVoiceTask.cancel();
			finishVoiceTask = null;
		}
	}

	/**
	 * Level 1 of the level-list selects the animation, which is then started.
	 */
	private void startVoiceAnim(View view) {
		ImageView iv = (ImageView) view.findViewById(R.id.anim_voice);
		LevelListDrawable ld = (LevelListDrawable) iv.getBackground();
		ld.setLevel(1);
		AnimationDrawable ad = (AnimationDrawable) ld.getCurrent();
		ld.setLevel(1);
		ad.start();
	}

	/**
	 * Stops the current animation before returning to level 0, so the still frame is shown.
	 */
	private void stopVoiceAnim(View view) {
		if (view != null) {
			ImageView iv = (ImageView) view.findViewById(R.id.anim_voice);
			LevelListDrawable ld = (LevelListDrawable) iv.getBackground();
			AnimationDrawable ad = (AnimationDrawable) ld.getCurrent();
			ad.stop();
			ld.setLevel(0);
		}
	}

	@Override
	public void onStartRecorder() {
		// Ignores a start that arrives after the finger was lifted.
		if (!actionUp) {
			recordStartTime = System.currentTimeMillis();
			Log.e(TAG, "------onStartRecorder!!");
			VibrateController.getInstance(getApplicationContext()).playVibrate();
			if (audiodialog == null)
				audiodialog = new AudioRecorderDialog(this);
			audiodialog.show();
			audiodialog.changeLayout1();
			recording = true;
		}
	}

	/**
	 * Type 3 messages go to processKanghuBangMessage. A message for this conversation is handed to
	 * the handler and its unread count is reset. A message for any other conversation only plays
	 * the receive sound.
	 */
	@Override
	public synchronized void notifyRcvMsg(AVIMTypedMessage entity) {
		if (entity.getMessageType() == 3) {
			processKanghuBangMessage(entity);
		} else if (MessageUtil.getMsgToName(getApplicationContext(), entity).equals(toName)) {

			Message msg = handler.obtainMessage();
			msg.what = HASMSG;
			handler.sendMessage(msg);
			DataBaseUtil.updateConversationMsgNew(getApplicationContext(), toName, "0");
			DataManager.getInstance().setConversationNoNewMSG(getApplicationContext(), toName);
		} else {
			playRcvMsgVoice();
		}
	}

	private void processKanghuBangMessage(AVIMTypedMessage msg) {// 康护帮信息的处理，只通知病人
		// The cast relies on type 3 messages being AVIMKanghuBangMessage.
		if (DataManager.getInstance().getClientType(getApplicationContext()).equals("P")) {
			NotificationController.getInstance().updatePushNotification(getApplicationContext(),
					"PATIENT_START_KANGHUBANGACTIVITY", ((AVIMKanghuBangMessage) msg).getText());
		}
	}

	private void playRcvMsgVoice() {
		MusicPlayerManager player = MusicPlayerManager.getInstance();
		player.playRcvMsgVoice(getApplicationContext());
	}

	private void playSendMsgVoice() {
		MusicPlayerManager player = MusicPlayerManager.getInstance();
		player.playSendMsgVoice(getApplicationContext());
	}

	@Override
	public void onDownLoadUserHeadSuc(boolean isMe, Bitmap bitmap) {
		System.out.println("download user head suc, tag=" + isMe);
		if (isMe) {
			if (chatAdapter != null)
				chatAdapter.setMe(bitmap);
		} else {
			if (chatAdapter != null)
				chatAdapter.setAnother(bitmap);
		}
	}

	@Override
	public void onDownLoadUserHeadFai() {
		System.out.println("download user head fail");
	}

	@Override
	public void OnRefresh() {
		// The anchor is the first message that has an id, because messages not yet sent have none.
		// An empty list, or one where no message has an id yet, loads the newest page without an
		// anchor.
		mPullRefresh = true;
		if (!mChatData.isEmpty()) {
			for (int i = 0; i < mChatData.size(); i++) {
				if (mChatData.get(i).getMessageId() != null) {
					msgfirstId = mChatData.get(i).getMessageId();
					timeStamp = mChatData.get(i).getTimestamp();
					System.out.println("index=" + i + ",msgid=" + msgfirstId + ",timestamp=" + timeStamp);
					System.out.println("调用有参历史记录函数");
					MessageLoadController.getInstance().getHistoryMessage(conversation, msgfirstId, timeStamp,
							GETHISTORYNUM, this);
					// Stops at the first message with an id, so later rows are not queried.
					return;
				}

			}
			MessageLoadController.getInstance().getHistoryMessage(conversation, GETHISTORYNUM, this);
		} else {
			System.out.println("调用无参历史记录函数");
			if (conversation == null) {
				System.out.println("---------conversation=null!");
			}
			MessageLoadController.getInstance().getHistoryMessage(conversation, GETHISTORYNUM, this);
		}

	}

	@Override
	public void onGetSuc(List<AVIMTypedMessage> list) {
		if (!list.isEmpty()) {
			boolean added = false;
			for (int i = list.size() - 1; i >= 0; i--) {
				switch (list.get(i).getMessageType()) {
				case -1:
					mChatData.add(0, list.get(i));
					added = true;
					break;
				case -2:
					mChatData.add(0, list.get(i));
					added = true;
					break;
				case -3:
					// The part before the first "↑" is used as the voice file name.
					String[] strs = ((AVIMAudioMessage) list.get(i)).getText().split("↑");
					mChatData.add(0, list.get(i));
					added = true;
					// The file is downloaded only if that name stays inside AUDIOPATH and no local
					// copy exists yet.
					if (isInsideFolder(AUDIOPATH, strs[0])
							&& !FileController.containsFile(AUDIOPATH + File.separator + strs[0])) {
						new DownLoadMsgFileTask(((AVIMAudioMessage) list.get(i)).getFileUrl(), strs[0], AUDIOPATH)
								.execute();
					}
					break;
				case -4:
					mChatData.add(0, list.get(i));
					added = true;
					break;
				default:
					break;
				}
			}
			if (!mChatData.isEmpty()) {
				msgfirstId = mChatData.get(0).getMessageId();
				timeStamp = mChatData.get(0).getTimestamp();
			}
			loadDataAndNotify(added, "获取" + list.size() + "条历史消息");
			list.clear();
		} else {
			loadDataAndNotify(false, "暂时没有历史消息");
		}

	}

	@Override
	public void onGetFai() {
		loadDataAndNotify(false, "获取历史消息失败");

	}

	/**
	 * Compares canonical paths and adds a trailing separator, so a folder /data/voice does not
	 * match /data/voice2/x, and a name "../x" resolves to /data/x and fails. An IOException gives
	 * false, and a null folder resolves against the working directory.
	 */
	private static boolean isInsideFolder(String folder, String name) {
		try {
			File base = new File(folder == null ? "" : folder).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return target.getPath().startsWith(base.getPath().endsWith(File.separator) ? base.getPath()
					: base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The notice and the refresh-complete call happen only for a pull refresh; mPullRefresh is
	 * reset afterwards.
	 */
	private void loadDataAndNotify(boolean added, String str) {
		loadData(added, mPullRefresh);
		if (mPullRefresh) {
			pullRefreshFinish(str);
			mPullRefresh = false;
		}

	}

	/**
	 * Shows the result text, then hides it 2 s later through DelayDismissViewTask and handler.
	 */
	private void pullRefreshFinish(String showstr) {
		notify_history_msg_num_tv.setVisibility(View.VISIBLE);
		notify_history_msg_num_tv.setText(showstr);
		playRcvMsgVoice();
		dTimer.schedule(new DelayDismissViewTask(), 2000);
		mChatListView.onRefreshComplete();

	}

	/**
	 * Runs on dTimer's thread and only posts DISMISS_HIS_MSG; the null check covers a task that
	 * fires after onDestroy.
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

	/**
	 * Set in onPause so that the next onResume drains the queue.
	 */
	private boolean onReloadflag = false;

	@Override
	public void onGetServiceTimeSuc(boolean hasServiceTime, String time) {
		this.hasServiceTime = hasServiceTime;
	}

	/**
	 * Any failure blocks sending until a later lookup succeeds; only the network error text is
	 * shown to the user.
	 */
	@Override
	public void onGetServiceTimeFai(String errorstr) {
		hasServiceTime = false;
		if (errorstr.equals("网络出错")) {
			Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
		} else {
			System.out.println(errorstr);
		}
	}

	/**
	 * For image messages that are not order messages, hides the progress views found by the
	 * picture's text tag.
	 */
	@Override
	public synchronized void onSendSuc(AVIMTypedMessage entity) {
		Log.e(TAG, "onSendSuc start!");
		if (entity.getMessageType() == -2 && !MessageUtil.isOrderMsg(entity)) {
			Log.e(TAG, "pic onSendSuc,loaddata!");
			AVIMImageMessage imsg = (AVIMImageMessage) entity;
			String tag = imsg.getText();
			ProgressBar pb = (ProgressBar) mChatListView.findViewWithTag(tag + "_pb");
			TextView pbtv = (TextView) mChatListView.findViewWithTag(tag + "_pbtv");
			if (pb != null) {
				pb.setVisibility(View.INVISIBLE);
			}
			if (pbtv != null) {
				pbtv.setVisibility(View.INVISIBLE);
			}
		}
		Log.e(TAG, "onSendSuc fin!");
	}

	@Override
	public void onSendFail(AVIMTypedMessage entity) {
	}

	/**
	 * Updates the progress views found by tag. A degree of 30 sets the bar to 70 and the text to
	 * "30%"; at 100 both are hidden and the view references are dropped.
	 */
	class ImageSendProgressCallback extends ProgressCallback {
		private String tag = "";
		private PullRefreshChatListView chatlistView;
		private ProgressBar pb;
		private TextView pbtv;

		public ImageSendProgressCallback(PullRefreshChatListView chatlistView, String tag) {
			this.tag = tag;
			this.chatlistView = chatlistView;
		}

		@Override
		public void done(Integer degree) {
			pb = (ProgressBar) chatlistView.findViewWithTag(tag + "_pb");
			pbtv = (TextView) chatlistView.findViewWithTag(tag + "_pbtv");
			if (pb != null) {
				if (!degree.equals(100)) {
					pb.setVisibility(View.VISIBLE);
					pb.setProgress(100 - degree);
				} else {
					pb.setVisibility(View.INVISIBLE);
					pb = null;
					chatlistView = null;
				}
			}
			if (pbtv != null) {
				if (!degree.equals(100)) {
					pbtv.setVisibility(View.VISIBLE);
					pbtv.setText(degree + "%");
				} else {
					pbtv.setVisibility(View.INVISIBLE);
					pbtv = null;
					chatlistView = null;
				}
			}
		}
	}

}
