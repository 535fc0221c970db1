package com.gu.appapplication.jsonbean;

/**
 * Payload of a push notification.
 */
public class LeanCloudDataJsonBean {
	private String alert;

	public String getAlert() {
		return alert;
	}
}
