// A small in-process stand-in for the LeanCloud SDK, written from the app's callers.
package com.avos.avoscloud.im.v2;

public class AVIMTypedMessageHandler<T extends AVIMTypedMessage> {
	public void onMessage(T message, AVIMConversation conversation, AVIMClient client) {
	}

	public void onMessageReceipt(T message, AVIMConversation conversation, AVIMClient client) {
	}
}
