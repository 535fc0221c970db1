/*
 * Boots the AVOSCloud instant-messaging SDK when the process starts, filters and routes every
 * incoming typed message to a per-type receive processor, and keeps app-wide state that screens
 * share through the static instance. onCreate publishes the instance, initializes the SDK,
 * registers the message and connection handlers, saves the installation, starts an SMS inbox
 * observer, and reopens the IM client when a user id is stored. Incoming messages go through these
 * checks in order: client id, legality, server message, then sent-by-self. Only after that does a
 * type switch build a MessageRcvProcess, which is run with whatever MessageDelegate is currently
 * set.
 */
package com.gu.appapplication;

import android.app.Application;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMClientEventHandler;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMFileMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avos.avoscloud.im.v2.messages.AVIMVideoMessage;
import com.gu.appapplication.controller.MessageUtil;
import com.gu.appapplication.controller.SMSContentObserver;
import com.gu.appapplication.data.AVIMAddUserMessage;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.data.DownloadApkTask;
import com.gu.appapplication.data.message.process.AudioMessageRcvProcess;
import com.gu.appapplication.data.message.process.MessageRcvProcess;
import com.gu.appapplication.data.message.process.MessageSendProcess;
import com.gu.appapplication.data.message.process.PicMessageRcvProcess;
import com.gu.appapplication.data.message.process.ScanQcodeAcceptRcvProcess;
import com.gu.appapplication.data.message.process.TextMessageRcvProcess;
import com.gu.appapplication.data.message.process.VideoMessageRcvProcess;
import com.gu.appapplication.jsonbean.AddressListItemJsonBean;
import com.gu.appapplication.jsonbean.DoctorListItemJsonBean;

public class AppApplication extends Application {

	private static final String TAG = "AppApplication.class";
	/**
	 * Assigned only in onCreate, so getInstance returns null until the Application has been
	 * created.
	 */
	private static AppApplication instance = null;
	/**
	 * Holds -1 until setLastsmsId stores a real id.
	 */
	int mLastsmsId = -1;
	private Object allData;
	private Object oneGroupData;
	private String pTel; // 存储未注册时，用户登陆手机的手机号
	private boolean remarkNameChanged = false;
	private DoctorListItemJsonBean doctorData;
	private int newMsgNum;

	/**
	 * Fetches the DataManager singleton again on every call and caches it, replacing the reference
	 * stored in onCreate.
	 */
	public DataManager getDatamanager() {
		datamanager = DataManager.getInstance();
		return datamanager;
	}

	public boolean isRemarkNameChanged() {
		return remarkNameChanged;
	}

	public void setRemarkNameChanged(boolean remarkNameChanged) {
		this.remarkNameChanged = remarkNameChanged;
	}

	public DownloadApkTask getTask() {
		return task;
	}

	public void setTask(DownloadApkTask task) {
		this.task = task;
	}

	public MessageSendProcess.SendFinishDelegate getSendFinDelegate() {
		return sendFinDelegate;
	}

	public void setSendFinDelegate(MessageSendProcess.SendFinishDelegate sendFinDelegate) {
		this.sendFinDelegate = sendFinDelegate;
	}

	public String getpTel() {
		return pTel;
	}

	public void setpTel(String pTel) {
		this.pTel = pTel;
	}

	public void onLowMemory() {
		System.out.println("AppApplication.onLowMemory()");
		super.onLowMemory();
	}

	public String getNewuserid() {
		return newuserid;
	}

	public void setNewuserid(String newuserid) {
		this.newuserid = newuserid;
	}

	public AddressListItemJsonBean getBeandata() {
		return beandata;
	}

	public void setBeandata(AddressListItemJsonBean beandata) {
		this.beandata = beandata;
	}

	private AddressListItemJsonBean beandata;
	private String newuserid;

	public Object getAllData() {
		return allData;
	}

	public void setAllData(Object allData) {
		this.allData = allData;
	}

	public Object getOneGroupData() {
		return oneGroupData;
	}

	public void setOneGroupData(Object actData) {
		this.oneGroupData = actData;
	}
	

	public static AppApplication getInstance() {
		return instance;
	}

	private DataManager datamanager;

	public void onCreate() {
		super.onCreate();
       	System.out.println("-----------------------AppApplication.onCreate()---------------");
		datamanager = DataManager.getInstance();
		instance = this;

		// The SDK must be initialized before the handlers are registered and any client is opened
		// below.
		AVOSCloud.initialize(this, "YOUR_APP_ID",
				"YOUR_APP_KEY");
		
		// Registering against the AVIMTypedMessage base class routes every typed message type to
		// one MsgHandler.
		AVIMMessageManager.registerMessageHandler(
				AVIMTypedMessage.class,
				new MsgHandler());
		AVIMClient.setClientEventHandler(new CustomNetworkHandler());
		
		firstAVInstallation();
		registerSMSContentObserver();
		
		// The stored cookie id is used as the IM client id; a null or empty value means no user is
		// logged in, so no connection is opened.
		String uid = DataManager.getInstance().getCookieId(this.getApplicationContext());
		if(uid!=null&&!uid.equals("")){
			System.out.println("开始执行重连...");
	    	reConnection(uid);
		}

	}
	/**
	 * Opens the client asynchronously; the callback only logs, so a failed open is not retried
	 * here, and the next attempt comes from onConnectionResume.
	 */
	public void reConnection(String uid ){
		AVIMClient imClient = AVIMClient.getInstance(uid);
    	imClient.open(new AVIMClientCallback() {
				@Override
				public void done(AVIMClient client, AVException e) {
					if (e != null) {
						Log.e(TAG,"网络恢复,重连失败");
					} else {
						Log.e(TAG,"网络恢复,重连成功");
					}
				}
			});
	}

	/**
	 * Receives every typed message and decides, through a chain of early returns, whether it
	 * reaches a receive processor.
	 */
	class MsgHandler extends AVIMTypedMessageHandler<AVIMTypedMessage> {

		@Override
		public void onMessage(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
			Log.e(TAG,"aaaaaaaaaaaaaaaaaaaa--------");
			// Drops messages delivered to a client whose id differs from the currently stored user
			// id.
			if (!client.getClientId().equals(DataManager.getInstance().getCookieId(getApplicationContext()))) {
				System.out.println("非法，收到一条不是该登录用户的消息,clientId="+client.getClientId());
				return;
			}
				System.out.println("正常，收到一条该用户的消息");
			// IsIllegalData returns true only when the message passes the check for its type, so a
			// false result means rejection; types other than -1 to -4 and 1 always yield false here.
			if (!IsIllegalData(message)) {
				Log.e(TAG, "收到一条iOS端发来的非法数据，不处理！");
				return;
			}
			// Server messages are handled before the sent-by-self check, so they are processed
			// whatever their sender id is.
			if(handleServerMSG(message)){
					Log.e(TAG,"-----收到服务器消息,进行处理！");
					return;
			}
			// Echoes of messages this user sent are dropped here so they are not shown again as
			// received.
			if (message.getFrom().equals(DataManager.getInstance().getCookieId(getApplicationContext()))) {
				System.out.println("----------收到一条自己发送的消息，忽略不计！");
				return;
			}


			MessageRcvProcess process = null;
			// For example, an image message (type -2) from another user passes every check and
			// produces a PicMessageRcvProcess, which is run with the current delegate.
			switch (message.getMessageType()) {
			case -1: // 文本
				process = new TextMessageRcvProcess(getApplicationContext(), message);
				break;
			case -2: // 图片
				process = new PicMessageRcvProcess(getApplicationContext(), message);
				break;
			case -3: // 语音
				process = new AudioMessageRcvProcess(getApplicationContext(), message);
				break;
			case -4: // 视频
				process = new VideoMessageRcvProcess(getApplicationContext(), message);
				break;
			case 1: // 扫码消息
				process = new ScanQcodeAcceptRcvProcess(getApplicationContext(), message);
				((ScanQcodeAcceptRcvProcess) process).notifyAddUser((String) ((AVIMAddUserMessage) message).getAttrs().get("userid"));
				break;
			case -6: // 文件
				AVIMFileMessage fileMsg = (AVIMFileMessage) message;
				System.out.println("收到文件消息。msgId=" + fileMsg.getMessageId() + ", url=" + fileMsg.getFileUrl() + ", size="
						+ fileMsg.getSize());
				break;
			default:
				break;
			}

			// process stays null for type -6 and for unmatched types, so those messages end here.
			if (process != null) {
				process.process(delegate);
			}
		}

		@Override
		public void onMessageReceipt(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {

		}
	}
	
	/**
	 * Reacts to realtime-connection state changes; the only recovery step it takes is reopening
	 * the client on resume.
	 */
	class CustomNetworkHandler extends AVIMClientEventHandler {
        //用于接收当前网络的一些状态，需要着重注意：
        //当出现 onConnectionPaused 事件时候，表示当前的实时通信无法工作。
        //当出现 onConnectionResume 事件时候，表示实时通信恢复正常工作。
        @Override
        public void onConnectionPaused(AVIMClient av) {
        	Log.e(TAG,"----CustomNetworkHandler 网络暂停 connect paused");
        }

        @Override
        public void onConnectionResume(AVIMClient av) {
            //网络恢复后重新连接
        	Log.e(TAG,"----CustomNetworkHandler 网络恢复connect resume");
        	// The id is read again at resume time, so if the stored id has been cleared, no
        	// reconnection is attempted.
        	String uid = DataManager.getInstance().getCookieId(getApplicationContext());
        	if(uid!=null&&!uid.equals("")){
        		reConnection(uid);
        	}
        }

    }

	/**
	 * 当APP结束 时回调 本方法
	 * 
	 */
	@Override
	public void onTerminate() {
		// Depends on contentObserver having been created by registerSMSContentObserver in
		// onCreate.
		unRegisterSMSContentObserver();
		System.out.println("终止应用回调");
		super.onTerminate();
	}

	/**
	 * 配置改变时回调 本方法
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// 监听
	SMSContentObserver contentObserver;
	private static final String CONTENTURL = "content://sms/inbox";

	/**
	 * 销毁，消息监听
	 */
	private void unRegisterSMSContentObserver() {
		// Clears the observer's own state before detaching it from the content resolver.
		contentObserver.clear();
		getContentResolver().unregisterContentObserver(contentObserver);
		System.out.println("销毁 短信监听");
	}

	/**
	 * 安装，消息监听
	 */
	private void registerSMSContentObserver() {
		contentObserver = new SMSContentObserver(this);
		// Passing false limits notifications to changes reported on the inbox URI itself, not on
		// its descendants.
		getContentResolver().registerContentObserver(Uri.parse(CONTENTURL), false, contentObserver);
		System.out.println("安装 短信监听");
	}

	public int getLastsmsId() {
		return mLastsmsId;
	}

	public void setLastsmsId(int mLastsmsId) {
		this.mLastsmsId = mLastsmsId;
	}

	/**
	 * A single slot: each setTempMSG call replaces the previous image message.
	 */
	AVIMImageMessage tempmsg;

	public void setTempMSG(AVIMImageMessage msg) {
		this.tempmsg = msg;
	}

	public AVIMImageMessage getTempMSG() {
		return tempmsg;
	}

	/**
	 * 处理服务器的消息
	 * 收到服务器处理后为 true, 否则为false
	 */
	private boolean handleServerMSG(AVIMTypedMessage message) {
		// Only text (-1) and image (-2) server messages are processed; any other server type
		// returns false, and onMessage then continues with its remaining checks and its type
		// switch.
		if(MessageUtil.isServerMessage(message)){
			MessageRcvProcess process = null;
			switch (message.getMessageType()) {
			case -1:
				process = new TextMessageRcvProcess(getApplicationContext(), message);
				break;
			case -2:
				process = new PicMessageRcvProcess(getApplicationContext(), message);
				break;
			default:;
			}
			if(process==null)
				return false;
			process.process(delegate);
			return true;
		}
		return false;

	}

	/**
	 * Casts rely on the type codes matching the SDK message classes; -1 text, -2 image, -3 audio,
	 * -4 video; 1 (scan) passes.
	 */
	public boolean IsIllegalData(AVIMTypedMessage message) {
		// Starts as false, so any type without a case is treated as failing the check.
		boolean bool = false;
		switch (message.getMessageType()) {
		case -1:
			bool = MessageUtil.isTextLegalMessage((AVIMTextMessage) message);
			break;
		case -2:
			bool = MessageUtil.isImageLegalMessage((AVIMImageMessage) message);
			break;
		case -3:
			bool = MessageUtil.isAudioLegalMessage((AVIMAudioMessage) message);
			break;
		case -4:
			bool = MessageUtil.isVideoLegalMessage((AVIMVideoMessage) message);
			break;
		case 1: // 扫码消息 from the service
			bool = true;
			break;
		default:
			break;
		}
		return bool;
	}



	private DownloadApkTask task;

	/**
	 * Callback handed to every receive process, through which received messages reach the UI
	 * layer.
	 */
	public static interface MessageDelegate {
		public void notifyRcvMsg(AVIMTypedMessage msg);
	}

	/**
	 * Only one delegate is held at a time; a later setMessageDelegate replaces the earlier one for
	 * all messages that follow.
	 */
	private MessageDelegate delegate;

	public void setMessageDelegate(MessageDelegate delegate) {
		this.delegate = delegate;
	}

	public MessageDelegate getMessageDelegate() {
		return delegate;
	}

	/**
	 * Stored and returned only; nothing in this class calls notifyAddUser on it.
	 */
	public static interface AddUserDelegate {
		public void notifyAddUser();
	}

	private AddUserDelegate adduserDelegate;

	public void setAddUserDelegate(AddUserDelegate delegate) {
		this.adduserDelegate = delegate;
	}

	public AddUserDelegate getAddUserDelegate() {
		return this.adduserDelegate;
	}
	
	
	private MessageSendProcess.SendFinishDelegate sendFinDelegate;

	/**
	 * Saves the current installation in the background; the callback ignores the result, so a
	 * failed save goes unreported.
	 */
	public void firstAVInstallation(){
        AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
            public void done(AVException e) {
            }
        });
	}
}
