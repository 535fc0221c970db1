package com.gu.doctorclient.htmlcontent;

/**
 * A tag chosen in the menu: its id, its name, and the name of the menu item it was chosen under.
 */
public class ChooseData {
	private String id;
	private String name;
	private String parentName;

	public ChooseData(String id, String name, String parentName) {
		this.id = id;
		this.name = name;
		this.parentName = parentName;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getParentName() {
		return parentName;
	}
}
