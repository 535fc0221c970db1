/*
 * Serializable holder for one order: number, title, content, picture and order URLs, time, patient
 * and doctor fields with their display names, amount and service type. Every field is a String
 * with a getter and setter, and nothing is parsed or checked here.
 */
package com.gu.appapplication.jsonbean;

import java.io.Serializable;

public class ChatOrderJsonBean implements Serializable{
	/**
	 * Fixed so the serialized form keeps the same stream identifier when the class is recompiled.
	 */
	private static final long serialVersionUID = 1L;
	private String orderno;
	/**
	 * 标题
	 */
	private String ordertitle;
	/**
	 * 内容
	 */
	private String ordercontent;
	private String picurl;
	private String orderurl;
	/**
	 * Stored as given, with no date format enforced here.
	 */
	private String ordertime;
	private String patient;
	private String doctor;
	private String patientDisplayName;
	private String doctorDisplayName;
	
	/**
	 * Kept as text, so callers must convert it before any arithmetic.
	 */
	private String orderAmount;
	private String orderServiceType;
	/**
	 * The no-argument constructor leaves every field null until a setter runs.
	 */
	public ChatOrderJsonBean() {
		
	}
	
	public String getOrdertitle() {
		return ordertitle;
	}
	public void setOrdertitle(String ordertitle) {
		this.ordertitle = ordertitle;
	}
	public String getOrdercontent() {
		return ordercontent;
	}
	public void setOrdercontent(String ordercontent) {
		this.ordercontent = ordercontent;
	}
	public String getPicurl() {
		return picurl;
	}
	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
	public String getOrderurl() {
		return orderurl;
	}
	public void setOrderurl(String orderurl) {
		this.orderurl = orderurl;
	}
	public String getOrdertime() {
		return ordertime;
	}
	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}
	public String getPatient() {
		return patient;
	}
	public void setPatient(String patient) {
		this.patient = patient;
	}
	public String getDoctor() {
		return doctor;
	}
	public void setDoctor(String doctor) {
		this.doctor = doctor;
	}
	public String getPatientDisplayName() {
		return patientDisplayName;
	}
	public void setPatientDisplayName(String patientDisplayName) {
		this.patientDisplayName = patientDisplayName;
	}
	public String getDoctorDisplayName() {
		return doctorDisplayName;
	}
	public void setDoctorDisplayName(String doctorDisplayName) {
		this.doctorDisplayName = doctorDisplayName;
	}
	public String getOrderAmount() {
		return orderAmount;
	}
	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}
	public String getOrderServiceType() {
		return orderServiceType;
	}
	public void setOrderServiceType(String orderServiceType) {
		this.orderServiceType = orderServiceType;
	}
	public String getOrderno() {
		return orderno;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	
	
}
