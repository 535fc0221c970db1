/*
 * Read-only holder of a patient's health file: plain values plus two lists of FieldJsonBean, each
 * a titled field typed by its acographyType.
 */
package com.gu.appapplication.jsonbean;

import java.util.List;

/**
 * A patient's health file. age is the birth date (yyyy-MM-dd); url is the avatar.
 */
public class HealthFileJsonBean {
	private String name;
	/**
	 * Any age in years has to be computed from this date string.
	 */
	private String age;
	private String patientNumber;
	/**
	 * Boxed, so it is null when never set, and unboxing a null throws NullPointerException.
	 */
	private Boolean unlimitedServiceTime;
	private String groupName;
	private List<String> tagNames;
	private String firstDiagnosisDate;
	/**
	 * Both lists are returned as stored and may be null.
	 */
	private List<FieldJsonBean> firstDiagnosisList;
	private List<FieldJsonBean> diagnosisList;
	private String url;

	public String getName() {
		return name;
	}

	public String getAge() {
		return age;
	}

	public String getPatientNumber() {
		return patientNumber;
	}

	public Boolean getUnlimitedServiceTime() {
		return unlimitedServiceTime;
	}

	public String getGroupName() {
		return groupName;
	}

	public List<String> getTagNames() {
		return tagNames;
	}

	public String getFirstDiagnosisDate() {
		return firstDiagnosisDate;
	}

	public List<FieldJsonBean> getFirstDiagnosisList() {
		return firstDiagnosisList;
	}

	public List<FieldJsonBean> getDiagnosisList() {
		return diagnosisList;
	}

	public String getUrl() {
		return url;
	}
}
