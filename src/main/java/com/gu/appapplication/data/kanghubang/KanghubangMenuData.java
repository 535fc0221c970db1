package com.gu.appapplication.data.kanghubang;

import java.util.List;

/**
 * One bottom menu of a service window: its title, its page, and its submenu items (may be empty).
 */
public class KanghubangMenuData {
	private String content;
	private String url;
	private List<KanghubangMenuItemData> list;

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	public List<KanghubangMenuItemData> getList() {
		return list;
	}
}
