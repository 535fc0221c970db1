/*
 * Groups an OrderJsonBean under list, a BalanceJsonBean under hospital and a double under subject,
 * each with a getter and setter and no logic.
 */
package com.gu.appapplication.jsonbean;

public class NeedRechargeJsonBean {
	private OrderJsonBean list;
	private BalanceJsonBean hospital;
	private double subject;
	public OrderJsonBean getList() {
		return list;
	}
	public void setList(OrderJsonBean list) {
		this.list = list;
	}
	public BalanceJsonBean getHospital() {
		return hospital;
	}
	public void setHospital(BalanceJsonBean hospital) {
		this.hospital = hospital;
	}
	public double getSubject() {
		return subject;
	}
	public void setSubject(double subject) {
		this.subject = subject;
	}
	
	
}
