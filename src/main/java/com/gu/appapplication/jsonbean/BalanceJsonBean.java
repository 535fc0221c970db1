/*
 * Holds a single rmb amount as a double, with a getter and setter.
 */
package com.gu.appapplication.jsonbean;

public class BalanceJsonBean {
	private double rmb;

	public double getRmb() {
		return rmb;
	}

	public void setRmb(double rmb) {
		this.rmb = rmb;
	}
	
	
}
