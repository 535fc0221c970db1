package com.gu.doctorclient.tab.addresslist;

import com.gu.appapplication.jsonbean.AddressListItemJsonBean;

import java.util.List;

/**
 * One tag shown in the tag list: its id, its name and its members.
 */
public class GroupItem {
	private String tagId;
	private String tagName;
	private List<AddressListItemJsonBean> list;

	public GroupItem(String tagId, String tagName, List<AddressListItemJsonBean> list) {
		this.tagId = tagId;
		this.tagName = tagName;
		this.list = list;
	}

	public String getTagId() {
		return tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public List<AddressListItemJsonBean> getList() {
		return list;
	}

	public void setList(List<AddressListItemJsonBean> list) {
		this.list = list;
	}
}
