package com.gu.appapplication.jsonbean;

/**
 * One reply of a post, read from JSON by Gson. isExpert is 1 for an expert.
 */
public class PostDetailReplyJsonItem {
	private Long userid;
	private String nickname;
	private String content;
	private String replyTime;
	private int floor;
	private int isExpert;

	public Long getUserid() {
		return userid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getContent() {
		return content;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public int getFloor() {
		return floor;
	}

	public int getIsExpert() {
		return isExpert;
	}
}
