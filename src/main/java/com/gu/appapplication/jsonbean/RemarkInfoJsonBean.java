/*
 * Pairs a RemarkInfoPartData under list with a list of TagItemJsonBean under personlabel; both
 * start null and are exposed by plain getters and setters.
 */
package com.gu.appapplication.jsonbean;

import java.util.List;

public class RemarkInfoJsonBean {
	private RemarkInfoPartData list;
	private List<TagItemJsonBean> personlabel;
	
	public RemarkInfoJsonBean() {
		
	}
	public RemarkInfoPartData getList() {
		return list;
	}
	public void setList(RemarkInfoPartData list) {
		this.list = list;
	}
	public List<TagItemJsonBean> getPersonlabel() {
		return personlabel;
	}
	public void setPersonlabel(List<TagItemJsonBean> personlabel) {
		this.personlabel = personlabel;
	}
	
	
}
