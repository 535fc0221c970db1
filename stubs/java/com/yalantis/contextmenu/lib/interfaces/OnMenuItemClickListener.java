// A small in-process stand-in for the Yalantis context menu library, written from the app's callers: members only as called.
package com.yalantis.contextmenu.lib.interfaces;

import android.view.View;

public interface OnMenuItemClickListener {
	void onMenuItemClick(View clickedView, int position);
}
