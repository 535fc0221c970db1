/*
 * Holder of one topic's ids, title, contents, creation time and reply count. Only replycount has a
 * setter, so it is the one value callers can change after parsing.
 */
package com.gu.appapplication.jsonbean;

/**
 * One topic of a person's topic list, read from JSON by Gson.
 */
public class PostTopicJsonBean {
	private Long id;
	private Long userid;
	private String title;
	private String contents;
	private String createTime;
	private int replycount;

	public Long getId() {
		return id;
	}

	public Long getUserid() {
		return userid;
	}

	public String getTitle() {
		return title;
	}

	public String getContents() {
		return contents;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getReplycount() {
		return replycount;
	}

	public void setReplycount(int replycount) {
		this.replycount = replycount;
	}
}
