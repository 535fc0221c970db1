package com.gu.appapplication.data;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

/**
 * 扫码消息, message type MessageType.QCODEMESSAGE.
 */
public class AVIMAddUserMessage extends AVIMTypedMessage {
	private String text;

	@Override
	public int getMessageType() {
		return MessageType.QCODEMESSAGE;
	}

	public String getText() {
		return text;
	}
}
