package com.gu.appapplication.data;

import java.util.ArrayList;
import java.util.List;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

/**
 * One conversation partner's messages of this session, in arrival order, with a read index.
 * poll() hands out the next message not yet shown; a sender calls plusCurrentIndex() after add()
 * because its own message is already on screen. getFirstHistoryMsg() is the first message not yet
 * shown, the anchor below which history is fetched from the server.
 */
public class UserMessageQueue {
	private String userid;
	private String nickName;
	private List<AVIMTypedMessage> messages = new ArrayList<AVIMTypedMessage>();
	private int currentIndex = 0;

	public UserMessageQueue(String userid) {
		this.userid = userid;
	}

	public synchronized void add(AVIMTypedMessage msg) {
		messages.add(msg);
	}

	public synchronized AVIMTypedMessage poll() {
		if (currentIndex < messages.size())
			return messages.get(currentIndex++);
		return null;
	}

	public synchronized boolean isEmpty() {
		return currentIndex >= messages.size();
	}

	public synchronized void plusCurrentIndex() {
		if (currentIndex < messages.size())
			currentIndex++;
	}

	public synchronized AVIMTypedMessage getFirstHistoryMsg() {
		if (currentIndex < messages.size())
			return messages.get(currentIndex);
		return null;
	}

	public synchronized void clear() {
		messages.clear();
		currentIndex = 0;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}
