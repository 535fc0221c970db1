/*
 * Typed chat message with one text value; the class has a getter for it but no setter.
 */
package com.gu.appapplication.data;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

/**
 * 付款通知订单消息, message type MessageType.ORDERMESSAGE.
 */
public class AVIMOrderMessage extends AVIMTypedMessage {
	private String text;

	@Override
	public int getMessageType() {
		return MessageType.ORDERMESSAGE;
	}

	public String getText() {
		return text;
	}
}
