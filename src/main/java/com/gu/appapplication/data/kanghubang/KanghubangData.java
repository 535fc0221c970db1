/*
 * Holds one pushed content item as twelve mutable string properties, each exposed through a plain
 * getter and setter pair with no validation, so any field stays null until it is set.
 */
package com.gu.appapplication.data.kanghubang;

public class KanghubangData {
	private String id;
	private String top_title;
	private String content_title;
	private String abstract_text;
	private String text_pic_url;
	private String ktype; //类型
	private String user_img_url;
	private String detail_url; //详细url地址
	/**
	 * Kept as text, not as a number or date, so this class does no parsing or ordering of the
	 * receive time.
	 */
	private String rcvtime;
	private String channelId;
	private String channelName;
	/**
	 * KanghuBangPushMessageFilter compares this value to "P", "D" and "S", so those letters are
	 * the values it accepts; the setter stores any string unchanged.
	 */
	private String appEndType;
	
	/**
	 * Getters return the stored reference as is, including null for fields never set.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTop_title() {
		return top_title;
	}
	public void setTop_title(String top_title) {
		this.top_title = top_title;
	}
	public String getContent_title() {
		return content_title;
	}
	public void setContent_title(String content_title) {
		this.content_title = content_title;
	}
	public String getAbstract_text() {
		return abstract_text;
	}
	public void setAbstract_text(String abstract_text) {
		this.abstract_text = abstract_text;
	}
	public String getText_pic_url() {
		return text_pic_url;
	}
	public void setText_pic_url(String text_pic_url) {
		this.text_pic_url = text_pic_url;
	}
	public String getKtype() {
		return ktype;
	}
	public void setKtype(String ktype) {
		this.ktype = ktype;
	}
	public String getUser_img_url() {
		return user_img_url;
	}
	public void setUser_img_url(String user_img_url) {
		this.user_img_url = user_img_url;
	}
	public String getDetail_url() {
		return detail_url;
	}
	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}
	public String getRcvtime() {
		return rcvtime;
	}
	public void setRcvtime(String rcvtime) {
		this.rcvtime = rcvtime;
	}
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public String getChannelName() {
		return channelName;
	}
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	public String getAppEndType() {
		return appEndType;
	}
	public void setAppEndType(String appEndType) {
		this.appEndType = appEndType;
	}
	
}
