package com.gu.appapplication.jsonbean;

/**
 * The common {status, message} reply.
 */
public class MessageJsonBean {
	private boolean status;
	private String message;

	public boolean isStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
