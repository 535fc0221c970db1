package com.gu.appapplication.jsonbean;

/**
 * One phone consultation setting; times is in minutes.
 */
public class TelInfoJsonBean {
	private Long id;
	private int times;
	private double amount;

	public Long getId() {
		return id;
	}

	public int getTimes() {
		return times;
	}

	public double getAmount() {
		return amount;
	}
}
