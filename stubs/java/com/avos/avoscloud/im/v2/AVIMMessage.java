// A small in-process stand-in for the LeanCloud SDK, written from the app's callers.
package com.avos.avoscloud.im.v2;

public abstract class AVIMMessage {
	String messageId;
	String from;
	String conversationId;
	long timestamp;

	public String getMessageId() {
		return messageId;
	}

	public String getFrom() {
		return from;
	}

	public String getConversationId() {
		return conversationId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Abstract in this stub, unlike the LeanCloud SDK, whose AVIMMessage stores its own content
	 * string.
	 */
	public abstract String getContent();

	public String toString() {
		return "AVIMMessage{messageId=" + messageId + ", from=" + from + ", conversationId=" + conversationId
				+ ", timestamp=" + timestamp + ", content=" + getContent() + "}";
	}
}
