package com.gu.appapplication.data.kanghubang;

/**
 * One submenu item of a service window menu: its title and the page it opens.
 */
public class KanghubangMenuItemData {
	private String content;
	private String url;

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}
}
