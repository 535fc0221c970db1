/*
 * Holds a boolean list flag and a String personlabel, each with a getter and setter; they start as
 * false and null.
 */
package com.gu.appapplication.jsonbean;

public class FollowupJsonBean {
	private boolean list;
	private String personlabel; 
	
	public FollowupJsonBean() {
		
	}

	public boolean isList() {
		return list;
	}


	public void setList(boolean list) {
		this.list = list;
	}


	public String getPersonlabel() {
		return personlabel;
	}


	public void setPersonlabel(String personlabel) {
		this.personlabel = personlabel;
	}
	
}
