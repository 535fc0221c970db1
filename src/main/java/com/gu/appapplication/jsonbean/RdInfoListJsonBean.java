/*
 * Holds a boolean list flag and personlabel, a list of RdInfoJsonBean items returned as stored;
 * the fields start false or null.
 */
package com.gu.appapplication.jsonbean;

import java.util.List;

public class RdInfoListJsonBean {
	private boolean list;
	private List<RdInfoJsonBean> personlabel;
	public RdInfoListJsonBean() {
		
	}
	public boolean isList() {
		return list;
	}
	public void setList(boolean list) {
		this.list = list;
	}
	public List<RdInfoJsonBean> getPersonlabel() {
		return personlabel;
	}
	public void setPersonlabel(List<RdInfoJsonBean> personlabel) {
		this.personlabel = personlabel;
	}
	
}
