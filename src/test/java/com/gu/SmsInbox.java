package com.gu;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The phone's SMS inbox, content://sms/inbox: a small provider holding the messages that arrive, which tells the
 * inbox's observers of each new one as the phone's own does.
 */
public class SmsInbox extends ContentProvider {
	private static final Uri INBOX = Uri.parse("content://sms/inbox");
	private SQLiteDatabase db;

	public static void install() {
		Robolectric.setupContentProvider(SmsInbox.class, "sms");
	}

	/** The service's code SMS arriving, worded as it words it. */
	public static void receiveCode(String code) {
		ContentValues sms = new ContentValues();
		sms.put("address", "106900000000");
		sms.put("body", "【百科名医网】您的验证码是[" + code + "]，请在10分钟内填写。");
		sms.put("type", 1);
		sms.put("date", System.currentTimeMillis());
		RuntimeEnvironment.getApplication().getContentResolver().insert(INBOX, sms);
	}

	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, type INTEGER, date INTEGER)");
		return true;
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return db.query("sms", projection, selection, args, null, null, order);
	}

	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert("sms", null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	public String getType(Uri uri) {
		return null;
	}

	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
