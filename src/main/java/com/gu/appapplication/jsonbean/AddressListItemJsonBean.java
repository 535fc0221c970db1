/*
 * Mutable holder of one contact: each field has a plain getter and setter with no checks.
 * TagGroupItemJsonBean uses the same type for a tag's members, so a change here changes both
 * lists.
 */
package com.gu.appapplication.jsonbean;

/**
 * One contact of the address list, from JSON or from the user table. times reads 0 when absent.
 */
public class AddressListItemJsonBean {
	private String id;
	private String refreshFlag;
	/**
	 * Three separate name fields are kept, and nothing here picks between them or fills one from
	 * another.
	 */
	private String nickname;
	private String remarkName;
	private String displayName;
	/**
	 * Text here, while AcceptRequestListItemJsonBean keeps its status as an int, so the two cannot
	 * be compared directly.
	 */
	private String status;
	private String lastFirstInstitutionName;
	private String lastSecondInstitutionName;
	private int times;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRefreshFlag() {
		return refreshFlag;
	}

	public void setRefreshFlag(String refreshFlag) {
		this.refreshFlag = refreshFlag;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRemarkName() {
		return remarkName;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLastFirstInstitutionName() {
		return lastFirstInstitutionName;
	}

	public void setLastFirstInstitutionName(String lastFirstInstitutionName) {
		this.lastFirstInstitutionName = lastFirstInstitutionName;
	}

	public String getLastSecondInstitutionName() {
		return lastSecondInstitutionName;
	}

	public void setLastSecondInstitutionName(String lastSecondInstitutionName) {
		this.lastSecondInstitutionName = lastSecondInstitutionName;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}
}
