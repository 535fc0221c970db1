/*
 * Read-only holder of a tag's id, name and members; the member list is returned as stored and may
 * be null.
 */
package com.gu.appapplication.jsonbean;

import java.util.List;

/**
 * One tag with its members.
 */
public class TagGroupItemJsonBean {
	private long labelid;
	private String labelName;
	private List<AddressListItemJsonBean> friendForm;

	public long getLabelid() {
		return labelid;
	}

	public String getLabelName() {
		return labelName;
	}

	public List<AddressListItemJsonBean> getFriendForm() {
		return friendForm;
	}
}
