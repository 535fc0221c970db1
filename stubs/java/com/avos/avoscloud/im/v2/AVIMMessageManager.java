// A small in-process stand-in for the LeanCloud SDK, written from the app's callers.
package com.avos.avoscloud.im.v2;

import java.util.LinkedHashMap;
import java.util.Map;

public class AVIMMessageManager {
	private static final Map<Class<? extends AVIMMessage>, AVIMTypedMessageHandler> handlers = new LinkedHashMap<Class<? extends AVIMMessage>, AVIMTypedMessageHandler>();

	public static void registerMessageHandler(Class<? extends AVIMMessage> clazz, AVIMTypedMessageHandler handler) {
		handlers.put(clazz, handler);
	}

	// Hands a received message to every handler registered for its class.
	static void deliver(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
		for (Map.Entry<Class<? extends AVIMMessage>, AVIMTypedMessageHandler> e : handlers.entrySet()) {
			if (e.getKey().isInstance(message)) {
				e.getValue().onMessage(message, conversation, client);
			}
		}
	}
}
