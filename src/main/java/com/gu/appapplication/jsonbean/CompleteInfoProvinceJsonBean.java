package com.gu.appapplication.jsonbean;

/**
 * One choice of the profile completion lists; a numeric id is read as text.
 */
public class CompleteInfoProvinceJsonBean {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
