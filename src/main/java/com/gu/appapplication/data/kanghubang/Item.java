package com.gu.appapplication.data.kanghubang;

import java.util.List;

/**
 * One node of a note tree, read and written by XStream as
 * &lt;Item&gt;&lt;type/&gt;&lt;text/&gt;&lt;url/&gt;&lt;items/&gt;&lt;/Item&gt;. type 1 is text, anything else
 * shows url. level is the depth the node was flattened at; the tree itself does not need it.
 */
public class Item {
	private int type;
	private String text;
	private String url;
	private int level;
	private List<Item> items;

	public Item() {
		
	}

	/**
	 * Copies one flat row; the new node has no children.
	 */
	public Item(ViewItem viewItem) {
		this.type = viewItem.getType();
		this.text = viewItem.getText();
		this.url = viewItem.getUrl();
		this.level = viewItem.getLevel();
	}

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}

	public int getLevel() {
		return level;
	}

	public List<Item> getItems() {
		return items;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}
}
