/*
 * Sends an image message on a conversation and reports the result once to a SendFinishDelegate.
 * Both send paths pass the SDK callback's outcome to a Handler as a SUC or FAIL code, so the
 * delegate and DataManager work run on the thread that called the method. orderProcess also makes
 * sure a message queue exists for the recipient, names it from the message's nickname attributes,
 * and adds the message to that queue only after a successful send. When conversation is null
 * nothing is sent and the delegate is never called.
 */
package com.gu.appapplication.data.message.process;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.gu.appapplication.data.DataManager;

public class PicMessageSendProcess extends MessageSendProcess {
	private Context context;
	/**
	 * Message codes posted to the Handler: SUC after a successful send, FAIL after an error.
	 */
	static final int SUC = 1;
	static final int FAIL = 2;
	
	public PicMessageSendProcess(Context context, AVIMConversation conversation, AVIMTypedMessage entity, SendFinishDelegate delegate){
		super(conversation, entity, delegate);
		this.context = context;
	}
	public AVIMTypedMessage getMessage() {
		return entity;
	}
	
	public void process() {
		// The entity must be an AVIMImageMessage, or this cast throws ClassCastException.
		final AVIMImageMessage imsg = (AVIMImageMessage)entity;
		// The no-argument Handler binds to the calling thread's Looper, so this method needs a
		// thread that has one, such as the main thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);				
				if (msg.what == SUC) {
					delegate.onSendSuc(entity);
					DataManager.getInstance().updateOrAddMemoryAndDatabase(context, entity);
					// The delegate is dropped after its single report so this process no longer
					// holds it.
					delegate = null;
				}
				if (msg.what == FAIL) {
					delegate.onSendFail(entity);
					delegate = null;
				}
			}
		};		
		if (conversation != null) {
			System.out.println("-----一次发送开始-------------->msg id="+entity.getMessageId());
			conversation.sendMessage(imsg, new AVIMConversationCallback() {
				public void done(AVException e) {
					// An exception whose code is 0 still counts as a success.
					if (e != null && e.getCode() != 0) {
						System.out.println("e不等于null! e.code=" + e.getCode());
						System.out.println("不成功一次发送------------>");
						handler.sendEmptyMessage(FAIL);
					} else {
						System.out.println("-----成功一次发送结束-------------->entity.fileurl="+((AVIMImageMessage)entity).getFileUrl());
						System.out.println("entity.filename="+((AVIMImageMessage)entity).getAVFile().getOriginalName());
						System.out.println("entity.from="+((AVIMImageMessage)entity).getFrom());
						System.out.println("entity.id="+((AVIMImageMessage)entity).getMessageId());
						handler.sendEmptyMessage(SUC);
					}
				}
			});
		}		
	}
	
	public void orderProcess(final String toId) {
		final AVIMImageMessage cmsg = (AVIMImageMessage)entity;
		
		if (!DataManager.getInstance().hasUserMessageQueue(toId)) {
			DataManager.getInstance().addUserMessageQueue(toId);
			// The attribute holds an id and a nickname joined by "↓▲". For "u1↓▲Ann" with toId
			// "u1", the queue is named "Ann". Otherwise the recipient's name is taken from the
			// second part of myNickName. Both attributes must be present and contain the
			// separator, or this throws.
			String[] strs = cmsg.getAttrs().get("toNickName").toString().split("↓▲");
			if (toId.equals(strs[0])) {
				DataManager.getInstance().getUserMessageQueue(toId).setNickName(strs[1]);
			} else {
				String[] strs1 = cmsg.getAttrs().get("myNickName").toString().split("↓▲");
				DataManager.getInstance().getUserMessageQueue(toId).setNickName(strs1[1]);
			}
		}

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);				
				if (msg.what == SUC) {
					Log.e("orderProcess","数据加入消息队列");
					// The message joins the recipient's queue only after the send succeeds; a
					// failed send leaves the queue unchanged.
					DataManager.getInstance().addItem(toId, entity);
					DataManager.getInstance().updateOrAddMemoryAndDatabase(context, entity);
					// Unlike process, this path allows a null delegate and skips the report.
					if (delegate != null) {
						delegate.onSendSuc(entity);
						delegate = null;
					}
				}
				if (msg.what == FAIL) {
					if (delegate != null) {
						delegate.onSendFail(entity);
						delegate = null;
					}
				}
			}
		};		
		if (conversation != null) {
			System.out.println("-----一次发送开始-------------->msg id="+entity.getMessageId());
			conversation.sendMessage(cmsg, new AVIMConversationCallback() {
				public void done(AVException e) {
					if (e != null && e.getCode() != 0) {
						System.out.println("e不等于null! e.code=" + e.getCode());
						System.out.println("发送失败------------>");
						handler.sendEmptyMessage(FAIL);
					} else {
						System.out.println("发送成功，chatordermsg id="+cmsg.getMessageId());
						handler.sendEmptyMessage(SUC);
					}
				}
			});
		}		
	}

}
