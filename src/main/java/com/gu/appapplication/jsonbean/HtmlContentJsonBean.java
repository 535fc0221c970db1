package com.gu.appapplication.jsonbean;

import java.io.Serializable;

/**
 * One template with its HTML text and author, read from JSON by Gson. modelType is true for a
 * template that was sent rather than saved. Serializable so the editor can keep it across
 * recreation.
 */
public class HtmlContentJsonBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String text;
	private Long doctor;
	private String doctorName;
	private String updated;
	private boolean modelType;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public Long getDoctor() {
		return doctor;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public String getUpdated() {
		return updated;
	}

	public boolean getModelType() {
		return modelType;
	}
}
