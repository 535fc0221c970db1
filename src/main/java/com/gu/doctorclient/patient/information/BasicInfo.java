package com.gu.doctorclient.patient.information;

import java.io.Serializable;

/**
 * The header of a health file as edited on the basic info screen: name, age in years and
 * patient number, each null when unset.
 */
public class BasicInfo implements Serializable {
	private String name;
	private String age;
	private String patientNumber;

	public BasicInfo(String name, String age, String patientNumber) {
		this.name = name;
		this.age = age;
		this.patientNumber = patientNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getPatientNumber() {
		return patientNumber;
	}

	public void setPatientNumber(String patientNumber) {
		this.patientNumber = patientNumber;
	}
}
