package com.gu.appapplication.jsonbean;

/**
 * One service window (public channel) in the list.
 */
public class KanghubangServiceListItemJsonBean {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
