/*
 * Read-only list entry holding four texts: id, title, author name and update time.
 * HtmlContentJsonBean has the same four plus the content itself.
 */
package com.gu.appapplication.jsonbean;

/**
 * One entry of a content list.
 */
public class HtmlContentMenuJsonBean {
	private String id;
	private String title;
	private String doctorName;
	private String updated;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public String getUpdated() {
		return updated;
	}
}
