package com.gu.appapplication.jsonbean;

/**
 * One of the doctor's own visit addresses: a short title ("地址0") and the address text.
 */
public class DoctorCustomAddressJsonBean {
	private Long id;
	private String title;
	private String address;

	public Long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
