/*
 * Holds a boolean list flag and personlabel, a list of TelInfoJsonBean items returned as stored;
 * the fields start false or null.
 */
package com.gu.appapplication.jsonbean;

import java.util.List;

public class TelInfoListJsonBean {
	private boolean list;
	private List<TelInfoJsonBean> personlabel;
	
	public TelInfoListJsonBean() {
		
	}

	public boolean isList() {
		return list;
	}

	public void setList(boolean list) {
		this.list = list;
	}

	public List<TelInfoJsonBean> getPersonlabel() {
		return personlabel;
	}

	public void setPersonlabel(List<TelInfoJsonBean> personlabel) {
		this.personlabel = personlabel;
	}
	
	
}
