package com.gu.appapplication.jsonbean;

import java.io.Serializable;

/**
 * One field of a patient's health file. acographyType is "TEXT", "IMG", "TIME" or "MEMO"; only
 * fields with isDelete set may be removed.
 */
public class FieldJsonBean implements Serializable {
	private Long id;
	private String title;
	private String content;
	private String time;
	private String acographyType;
	private boolean isDelete;

	public Long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public String getAcographyType() {
		return acographyType;
	}

	public boolean getIsDelete() {
		return isDelete;
	}
}
