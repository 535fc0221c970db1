/*
 * Pairs a tag name with a checked flag, both set in the constructor and changeable later through
 * plain setters.
 */
package com.gu.appapplication.data;

public class TagData {
	private String tagName;
	private boolean ischecked;
	
	public TagData(String name, boolean b){
		this.tagName = name;
		this.ischecked = b;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public boolean isIschecked() {
		return ischecked;
	}

	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}

	

}
