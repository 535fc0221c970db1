package com.gu.appapplication.jsonbean;

/**
 * One order; endTime is null while the order is open.
 */
public class OrderJsonBean {
	private String orderno;
	private String created;
	private String endTime;
	private String realName;
	private String status;

	public String getOrderno() {
		return orderno;
	}

	public String getCreated() {
		return created;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getRealName() {
		return realName;
	}

	public String getStatus() {
		return status;
	}
}
