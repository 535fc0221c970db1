package com.gu.doctorclient.completeinfo;

/**
 * One row of a choice list: the shown name and the id returned to the caller.
 */
public class DataItem {

	private String name;
	private String id;

	public DataItem(String name, String id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}
}
