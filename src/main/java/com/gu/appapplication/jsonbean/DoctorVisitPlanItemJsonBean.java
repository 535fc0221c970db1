/*
 * Serializable holder for one item of a doctor's visit plan: calendar, work type, expenses,
 * address and address title, each kept as a String with a getter and setter.
 */
package com.gu.appapplication.jsonbean;

import java.io.Serializable;

public class DoctorVisitPlanItemJsonBean implements Serializable{
	/**
	 * Fixed stream identifier for Java serialization of this bean.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The calendar value is stored unparsed, and no date format is checked.
	 */
	private String doctorWorkCalendar;
	private String doctorWorkType;
	/**
	 * Expenses are text, so any numeric use needs parsing by the caller.
	 */
	private String doctorWorkExpenses;
	private String doctorWorkAddress;
	private String doctorWorkAddressTitle;

	public String getDoctorWorkCalendar() {
		return doctorWorkCalendar;
	}

	public void setDoctorWorkCalendar(String doctorWorkCalendar) {
		this.doctorWorkCalendar = doctorWorkCalendar;
	}

	public String getDoctorWorkType() {
		return doctorWorkType;
	}

	public void setDoctorWorkType(String doctorWorkType) {
		this.doctorWorkType = doctorWorkType;
	}

	public String getDoctorWorkExpenses() {
		return doctorWorkExpenses;
	}

	public void setDoctorWorkExpenses(String doctorWorkExpenses) {
		this.doctorWorkExpenses = doctorWorkExpenses;
	}

	public String getDoctorWorkAddress() {
		return doctorWorkAddress;
	}

	public void setDoctorWorkAddress(String doctorWorkAddress) {
		this.doctorWorkAddress = doctorWorkAddress;
	}

	public String getDoctorWorkAddressTitle() {
		return doctorWorkAddressTitle;
	}

	public void setDoctorWorkAddressTitle(String doctorWorkAddressTitle) {
		this.doctorWorkAddressTitle = doctorWorkAddressTitle;
	}
	
	
	
}
