/*
 * Read-only tag id and name, with no member list, unlike TagGroupItemJsonBean.
 */
package com.gu.appapplication.jsonbean;

/**
 * One tag.
 */
public class TagItemJsonBean {
	private long id;
	private String labelName;

	public long getId() {
		return id;
	}

	public String getLabelName() {
		return labelName;
	}
}
