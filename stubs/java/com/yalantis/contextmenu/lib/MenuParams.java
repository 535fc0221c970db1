// A small in-process stand-in for the Yalantis context menu library, written from the app's callers: members only as called.
package com.yalantis.contextmenu.lib;

import java.util.List;

public class MenuParams {
	int actionBarSize;
	List<MenuObject> menuObjects;
	boolean closableOutside;

	public void setActionBarSize(int actionBarSize) {
		this.actionBarSize = actionBarSize;
	}

	public void setMenuObjects(List<MenuObject> menuObjects) {
		this.menuObjects = menuObjects;
	}

	public void setClosableOutside(boolean closableOutside) {
		this.closableOutside = closableOutside;
	}
}
