/*
 * Typed chat message holding a text and a free-form attribute map, with one fixed type number.
 */
package com.gu.appapplication.data;

import java.util.Map;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

/**
 * 康护帮推送消息, message type MessageType.KANGHUBANGMESSAGE.
 */
public class AVIMKanghuBangMessage extends AVIMTypedMessage {
	private String text;
	/**
	 * The setter keeps the caller's map itself and nothing checks its keys or values.
	 */
	private Map<String, Object> attrs;

	/**
	 * Returns the same constant for every instance, which is how the message is told apart from
	 * the other typed messages.
	 */
	@Override
	public int getMessageType() {
		return MessageType.KANGHUBANGMESSAGE;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Map<String, Object> getAttrs() {
		return attrs;
	}

	public void setAttrs(Map<String, Object> attrs) {
		this.attrs = attrs;
	}
}
