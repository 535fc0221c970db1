/*
 * Decides whether a pushed item is meant for this app by comparing its end type with the running
 * client type.
 */
package com.gu.appapplication.data.message.process;

import android.content.Context;

import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.data.kanghubang.KanghubangData;

public class KanghuBangPushMessageFilter {
	private KanghubangData data;
	private Context context;
	
	public KanghuBangPushMessageFilter(Context context, KanghubangData data) {
		this.data = data;
		this.context = context;
	}
	
	public boolean filter() {
		// "S" passes on any client; otherwise the item passes only when the types match, so "P"
		// data on a "D" client returns false.
		if( (DataManager.getInstance().getClientType(context).equals("P") && data.getAppEndType().equals("P")) 
			|| (DataManager.getInstance().getClientType(context).equals("D") && data.getAppEndType().equals("D")) 
			|| data.getAppEndType().equals("S")) {
			return true;
		} else {
			return false;
		}
	}
}
