// A small in-process stand-in for the LeanCloud SDK, written from the app's callers.
package com.avos.avoscloud.im.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMFileMessage;

// One conversation as one client sees it; the members and the history are the service's own.
public class AVIMConversation {
	private final AVIMClient client;
	private final String conversationId;
	final List<String> members;
	private final List<AVIMTypedMessage> history;

	AVIMConversation(AVIMClient client, String conversationId, List<String> members, List<AVIMTypedMessage> history) {
		this.client = client;
		this.conversationId = conversationId;
		this.members = members;
		this.history = history;
	}

	AVIMConversation seenBy(AVIMClient client) {
		return new AVIMConversation(client, conversationId, members, history);
	}

	public String getConversationId() {
		return conversationId;
	}

	public List<String> getMembers() {
		return new ArrayList<String>(members);
	}

	// Stamps and keeps the message, then hands it to the other members whose clients are open.
	public void sendMessage(final AVIMTypedMessage message, final AVIMConversationCallback callback) {
		if (message instanceof AVIMFileMessage) {
			((AVIMFileMessage) message).upload();
		}
		message.messageId = UUID.randomUUID().toString().replace("-", "");
		message.timestamp = System.currentTimeMillis();
		message.from = client.getClientId();
		message.conversationId = conversationId;
		history.add(message);
		AVOSCloud.runOnMainThread(new Runnable() {
			public void run() {
				callback.done(null);
			}
		});
		for (String member : members) {
			final AVIMClient other = AVIMClient.find(member);
			if (other != null && other != client && other.open) {
				final AVIMConversation seen = seenBy(other);
				AVOSCloud.runOnMainThread(new Runnable() {
					public void run() {
						AVIMMessageManager.deliver(message, seen, other);
					}
				});
			}
		}
	}

	// The newest limit messages, oldest first.
	public void queryMessages(int limit, AVIMMessagesQueryCallback callback) {
		answer(history.size(), limit, callback);
	}

	// The limit messages before the anchor (the message with that id, else the first one sent after that time), oldest first.
	public void queryMessages(String msgId, long timestamp, int limit, AVIMMessagesQueryCallback callback) {
		int end = 0;
		while (end < history.size() && !history.get(end).getMessageId().equals(msgId)
				&& history.get(end).getTimestamp() <= timestamp) {
			end++;
		}
		answer(end, limit, callback);
	}

	private void answer(int end, int limit, final AVIMMessagesQueryCallback callback) {
		final List<AVIMMessage> found = new ArrayList<AVIMMessage>(history.subList(Math.max(0, end - limit), end));
		AVOSCloud.runOnMainThread(new Runnable() {
			public void run() {
				callback.done(found, null);
			}
		});
	}
}
