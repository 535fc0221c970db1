/*
 * Watches the SMS inbox and, on every change, reads only the newest message. If that message
 * contains a fixed full-width bracketed marker, the text between its first ASCII "[" and "]" is
 * taken as a verification code. The code is broadcast with action "RCVSMS" under the extra
 * "verifyCode". Only the AppApplication constructor sets the resolver and application that
 * onChange relies on, and clear drops the resolver again.
 */
package com.gu.appapplication.controller;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.gu.appapplication.AppApplication;

public class SMSContentObserver extends ContentObserver{
	private Uri uri = Uri.parse("content://sms/inbox");
	private ContentResolver mContentResolver;
	private static final String RCVSMS = "RCVSMS";
	private AppApplication application;
	/**
	 * This constructor sets neither mContentResolver nor application, so onChange has no resolver
	 * to query.
	 */
	public SMSContentObserver(Handler handler) {
		super(handler);
	}

	public SMSContentObserver(AppApplication application) {
		// With no Handler, change callbacks run directly on the thread that delivers them instead
		// of being posted to a looper.
		super(null);
		mContentResolver = application.getContentResolver();
		this.application = application;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		System.out.println("-----sms observer onChange----");
		String[] projection = new String[] { "_id", "address", "body", "type" };
		// Sorting by "date desc" makes moveToFirst land on the newest message. onChange fires for
		// any inbox change, so the same newest message can be read and broadcast more than once.
		Cursor cursor = mContentResolver.query(uri, projection, null, null,
				"date desc");
		if (cursor == null) {
		} else {
			try {
				if (cursor.moveToFirst()) {
					String msgBody = cursor.getString(cursor
							.getColumnIndex("body"));
					if(validSMS(msgBody)&&application!=null){
						String verifyCode = getVerifyCode(msgBody);
						if (verifyCode != null) {
							Intent intent = new Intent(RCVSMS);
							intent.putExtra("verifyCode", verifyCode);
							application.sendBroadcast(intent);
						}
					}
				}
			} finally {
				// Closes the cursor in finally, so it is released even when reading or
				// broadcasting throws.
				cursor.close();
			}
		}
	}
	
	private boolean validSMS(String msgBody) {
		boolean isValid =false;
		// The marker uses full-width brackets, so it cannot be confused with the ASCII "[" and "]"
		// that getVerifyCode searches for.
		if (msgBody.indexOf("【百科名医网】") != -1) {
			System.out.println("找到了短信标记！");
			isValid = true;
		} 
		else {
			System.out.println("没有找到了短信标记！");
		}
		return isValid;
	}

	/**
	 * 取出短信中方括号内的验证码
	 * @return 验证码
	 */
	private String getVerifyCode(String msgBody){
		int start = msgBody.indexOf("[");
		int end = msgBody.indexOf("]");
		// Returns null when "[" is missing, or when the first "]" does not come after it. For
		// example, "...[4821]..." gives "4821", while "]x[" gives null.
		if (start == -1 || end <= start) {
			return null;
		}
		String verifycode = msgBody.substring((start+1),end);
		return verifycode;
	}

	/**
	 * Drops the resolver reference that onChange queries through.
	 */
	public void clear() {
		mContentResolver = null;
	}
}
