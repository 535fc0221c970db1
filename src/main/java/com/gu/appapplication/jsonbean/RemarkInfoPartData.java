package com.gu.appapplication.jsonbean;

/**
 * The remark part of a contact's remark info.
 */
public class RemarkInfoPartData {
	private String remarkName;
	private String phone;
	private String remark;

	public String getRemarkName() {
		return remarkName;
	}

	public String getPhone() {
		return phone;
	}

	public String getRemark() {
		return remark;
	}
}
