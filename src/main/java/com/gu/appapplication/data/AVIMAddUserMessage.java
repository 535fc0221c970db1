package com.gu.appapplication.data;

import java.util.Map;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

/**
 * 扫码消息, message type MessageType.QCODEMESSAGE: the service tells the doctor that a patient was added by a scan;
 * its attrs carry the patient's id under "userid".
 */
public class AVIMAddUserMessage extends AVIMTypedMessage {
	private String text;
	private Map<String, Object> attrs;

	@Override
	public int getMessageType() {
		return MessageType.QCODEMESSAGE;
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
