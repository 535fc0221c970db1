package com.gu.doctorclient.forum;

/**
 * One post of the forum lists (home and search), read from JSON by Gson.
 */
public class PostItem {
	private Long id;
	private Long userid;
	private String title;
	private String contents;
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

	public int getReplycount() {
		return replycount;
	}

	public void setReplycount(int replycount) {
		this.replycount = replycount;
	}
}
