package com.gu.appapplication.data.kanghubang;

/**
 * One row of the flattened note tree: a node's own values and its depth, 0 for the root.
 */
public class ViewItem {
	private int type;
	private String text;
	private String url;
	private int level;

	public ViewItem() {
		
	}

	/**
	 * Copies the node's own values; its children are not carried over.
	 */
	public ViewItem(int level, Item item) {
		this.level = level;
		this.type = item.getType();
		this.text = item.getText();
		this.url = item.getUrl();
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
