package com.gu.appapplication.jsonbean;

/**
 * One friend request. status 0 means not accepted yet, 1 accepted.
 */
public class AcceptRequestListItemJsonBean {
	private long objectId;
	private String displayName;
	private int status;

	public long getObjectId() {
		return objectId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
