// A small in-process stand-in for the LeanCloud SDK, written from the app's callers.
package com.avos.avoscloud.im.v2;

import java.util.ArrayList;
import java.util.List;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

public class AVIMConversationQuery {
	private final AVIMClient client;
	private final List<String> members = new ArrayList<String>();

	AVIMConversationQuery(AVIMClient client) {
		this.client = client;
	}

	public AVIMConversationQuery withMembers(List<String> members) {
		this.members.addAll(members);
		return this;
	}

	// The conversations, oldest first, whose members include all the given ones.
	public void findInBackground(final AVIMConversationQueryCallback callback) {
		final List<AVIMConversation> found = new ArrayList<AVIMConversation>();
		for (AVIMConversation held : AVIMClient.conversations.values()) {
			if (held.members.containsAll(members)) {
				found.add(held.seenBy(client));
			}
		}
		AVOSCloud.runOnMainThread(new Runnable() {
			public void run() {
				callback.done(found, null);
			}
		});
	}
}
