package com.gu.appapplication.jsonbean;

/**
 * One line of the balance history; income false means a withdrawal.
 */
public class BalanceDetailJsonBean {
	private boolean income;
	private String orderno;
	private String summary;
	private String created;
	private double amount;

	public boolean isIncome() {
		return income;
	}

	public String getOrderno() {
		return orderno;
	}

	public String getSummary() {
		return summary;
	}

	public String getCreated() {
		return created;
	}

	public double getAmount() {
		return amount;
	}
}
