/*
 * Base for senders of one typed message in a conversation; subclasses do the sending and report
 * through the stored delegate.
 */
package com.gu.appapplication.data.message.process;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

public abstract class MessageSendProcess {
	protected AVIMTypedMessage entity;
	protected AVIMConversation conversation;
	protected SendFinishDelegate delegate;
	
	public MessageSendProcess(AVIMConversation conversation, AVIMTypedMessage entity, SendFinishDelegate delegate) {
		this.entity = entity;
		this.conversation = conversation;
		this.delegate = delegate;
	}
	
	/**
	 * Subclasses use the fields set by the constructor, so process works on the message and
	 * conversation given at construction.
	 */
	public abstract void process();
	
	/** 发送图片、文字、语音消息完成之后的回调接口 */
	public interface SendFinishDelegate {
		public void onSendSuc(AVIMTypedMessage entity);
		public void onSendFail(AVIMTypedMessage entity);
	}
}
