package com.gu.appapplication.jsonbean;

import java.util.List;

/**
 * A post with its author, its latest reply and a page of replies, read from JSON by Gson.
 * isZq is 1 when the author is an expert.
 */
public class PostDetailJsonItem {
	private Long id;
	private Long userid;
	private String nickname;
	private int isZq;
	private int replycount;
	private String createTime;
	private String title;
	private String contents;
	private PostDetailReplyJsonItem lastReply;
	private List<PostDetailReplyJsonItem> replyList;

	public Long getId() {
		return id;
	}

	public Long getUserid() {
		return userid;
	}

	public String getNickname() {
		return nickname;
	}

	public int getIsZq() {
		return isZq;
	}

	public int getReplycount() {
		return replycount;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getTitle() {
		return title;
	}

	public String getContents() {
		return contents;
	}

	public PostDetailReplyJsonItem getLastReply() {
		return lastReply;
	}

	public List<PostDetailReplyJsonItem> getReplyList() {
		return replyList;
	}

	public void setReplyList(List<PostDetailReplyJsonItem> replyList) {
		this.replyList = replyList;
	}
}
