// A small in-process stand-in for the Yalantis context menu library, written from the app's callers: members only as called.
package com.yalantis.contextmenu.lib;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/** One menu row: an optional title and an icon given as a resource, a bitmap or a drawable. */
public class MenuObject {
	String title;
	int resource;
	Bitmap bitmap;
	Drawable drawable;

	public MenuObject() {
	}

	public MenuObject(String title) {
		this.title = title;
	}

	public void setResource(int resource) {
		this.resource = resource;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
}
