// A small in-process stand-in for the LeanCloud SDK, written from the app's callers.
package com.avos.avoscloud.im.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

// The clients and conversations here are the whole chat service; it lives as long as the process.
public class AVIMClient {
	private static final Map<String, AVIMClient> clients = new HashMap<String, AVIMClient>();
	// Each conversation as the service holds it; a client sees it through its own AVIMConversation.
	static final Map<String, AVIMConversation> conversations = new LinkedHashMap<String, AVIMConversation>();
	private static AVIMClientEventHandler eventHandler;

	private final String clientId;
	boolean open;

	private AVIMClient(String clientId) {
		this.clientId = clientId;
	}

	public static synchronized AVIMClient getInstance(String clientId) {
		AVIMClient client = clients.get(clientId);
		if (client == null) {
			client = new AVIMClient(clientId);
			clients.put(clientId, client);
		}
		return client;
	}

	static synchronized AVIMClient find(String clientId) {
		return clients.get(clientId);
	}

	public static void setClientEventHandler(AVIMClientEventHandler handler) {
		eventHandler = handler;
	}

	public String getClientId() {
		return clientId;
	}

	public void open(AVIMClientCallback callback) {
		open = true;
		answer(callback);
	}

	public void close(AVIMClientCallback callback) {
		open = false;
		answer(callback);
	}

	private void answer(final AVIMClientCallback callback) {
		AVOSCloud.runOnMainThread(new Runnable() {
			public void run() {
				callback.done(AVIMClient.this, null);
			}
		});
	}

	// The conversation with that id as this client sees it; an id the service does not know yet starts an empty one.
	public AVIMConversation getConversation(String conversationId) {
		AVIMConversation held = conversations.get(conversationId);
		if (held == null) {
			held = new AVIMConversation(null, conversationId, new ArrayList<String>(), new ArrayList<AVIMTypedMessage>());
			conversations.put(conversationId, held);
		}
		return held.seenBy(this);
	}

	public AVIMConversationQuery getQuery() {
		return new AVIMConversationQuery(this);
	}

	public void createConversation(List<String> members, Map<String, Object> attributes,
			final AVIMConversationCreatedCallback callback) {
		String id = UUID.randomUUID().toString().replace("-", "");
		AVIMConversation held = new AVIMConversation(null, id, new ArrayList<String>(members), new ArrayList<AVIMTypedMessage>());
		conversations.put(id, held);
		final AVIMConversation conversation = held.seenBy(this);
		AVOSCloud.runOnMainThread(new Runnable() {
			public void run() {
				callback.done(conversation, null);
			}
		});
	}
}
