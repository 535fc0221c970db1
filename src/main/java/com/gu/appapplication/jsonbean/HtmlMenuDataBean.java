/*
 * Holds two boolean flags, hospital and subject, and a list of HtmlMenuJsonBean entries; all three
 * start false or null until set.
 */
package com.gu.appapplication.jsonbean;

import java.util.List;

public class HtmlMenuDataBean {
	private boolean hospital;
	private boolean subject;
	private List<HtmlMenuJsonBean> list;
	
	public HtmlMenuDataBean() {
		
	}
	public boolean isHospital() {
		return hospital;
	}
	public void setHospital(boolean hospital) {
		this.hospital = hospital;
	}
	public boolean isSubject() {
		return subject;
	}
	public void setSubject(boolean subject) {
		this.subject = subject;
	}
	/**
	 * Returns the stored list, not a copy.
	 */
	public List<HtmlMenuJsonBean> getList() {
		return list;
	}
	public void setList(List<HtmlMenuJsonBean> list) {
		this.list = list;
	}
	
	
}
