/*
 * Shared string constants: an empty no-timestamp value and a two-character split marker.
 */
package com.gu.appapplication.data;

public class StringConstants {
	
	public final static String NOTIMESTAMP = "";
	public final static String SPLITFLAG = "↓▲";	// 文字↓▲tag
	
}
