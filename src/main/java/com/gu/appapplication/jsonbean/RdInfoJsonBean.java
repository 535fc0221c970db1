package com.gu.appapplication.jsonbean;

/**
 * One video consultation setting; times is in minutes.
 */
public class RdInfoJsonBean {
	private Long id;
	private int times;
	private double rd_amount;

	public Long getId() {
		return id;
	}

	public int getTimes() {
		return times;
	}

	public double getRd_amount() {
		return rd_amount;
	}
}
