/*
 * Sends a picture's path as the text of an AVIMTextMessage on a conversation and, once the send
 * succeeds, posts a message with what set to SENDIMAGE and obj set to the path to the given
 * handler. run clears the handler and conversation afterwards, so a second run sends nothing.
 */
package com.gu.chatproject.task;

import android.os.Handler;
import android.os.Message;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

public class SendPictureTask implements Runnable {

	AVIMConversation conversation;
	String path;
	boolean original;
	Handler handler;

	/**
	 * Message code the handler's receiver has to match to recognise a sent picture.
	 */
	static final int SENDIMAGE=4;

	public SendPictureTask(AVIMConversation conversation, String path,
			boolean original, Handler handler) {
		this.conversation = conversation;
		this.path = path;
		this.original = original;
		this.handler = handler;
	}

	@Override
	public void run() {
		if (conversation != null) {
			AVIMTextMessage msg = new AVIMTextMessage();
			msg.setText(path);
			// the callback runs after the fields below are cleared
			final Handler sendHandler = handler;
			final String sendPath = path;
			
			conversation.sendMessage(msg, new AVIMConversationCallback() {
				@Override
				public void done(AVException arg0) {
					if(arg0!=null){
						System.out.println("SendPicture error!");
					}else{
						System.out.println("发送图片消息");
						Message msg=sendHandler.obtainMessage();
						msg.obj=sendPath;
						msg.what=SENDIMAGE;
						sendHandler.sendMessage(msg);
					}
				}
			});
		}
		handler = null;
		conversation = null;
	}

}
