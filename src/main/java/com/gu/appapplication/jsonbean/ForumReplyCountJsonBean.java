package com.gu.appapplication.jsonbean;

/**
 * A person's numbers of topics and replies in the forum.
 */
public class ForumReplyCountJsonBean {
	private int topicNum;
	private int replyNum;

	public int getTopicNum() {
		return topicNum;
	}

	public int getReplyNum() {
		return replyNum;
	}
}
