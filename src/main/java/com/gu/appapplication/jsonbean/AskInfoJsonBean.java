package com.gu.appapplication.jsonbean;

/**
 * One chat service setting. serviceType "O" is a single chat, "L" the private doctor service.
 * The bean is written back to JSON by JSONController, so the fields are the JSON keys.
 */
public class AskInfoJsonBean {
	private Long id;
	private int times;
	private Double amount;
	private Boolean isShow;
	private String serviceType;

	public Long getId() {
		return id;
	}

	public int getTimes() {
		return times;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public Boolean getIsShow() {
		return isShow;
	}

	public void setIsShow(Boolean isShow) {
		this.isShow = isShow;
	}

	public String getServiceType() {
		return serviceType;
	}
}
