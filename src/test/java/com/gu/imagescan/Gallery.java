package com.gu.imagescan;

import static com.gu.Ui.await;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;

/**
 * The device's pictures as the picture screens find them: the external storage mounted, picture files on it and
 * their rows in the MediaStore (a small media provider holding the rows it is given).
 */
class Gallery {
	static final int COLOUR = 0xff336699;

	static void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaProvider.class, "media");
	}

	/** An 8x6 picture file in the folder (e.g. "DCIM/Camera"), listed in the MediaStore with that type. */
	static String add(String folder, String name, String mime, long modified) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap picture = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		picture.eraseColor(COLOUR);
		picture.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		ContentValues row = new ContentValues();
		row.put(Media.DATA, file.getPath());
		row.put(Media.MIME_TYPE, mime);
		row.put(Media.DATE_MODIFIED, modified);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, row);
		return file.getPath();
	}

	/** A file named like a picture that holds no picture. */
	static String broken(String folder, String name) throws IOException {
		String path = add(folder, name, "image/jpeg", 9);
		FileOutputStream out = new FileOutputStream(path);
		out.write("not a picture".getBytes());
		out.close();
		return path;
	}

	/** Waits until the AsyncTasks started so far are done: execute() runs them one after another. */
	static void afterTasks() throws InterruptedException {
		AsyncTask<Void, Void, Void> last = new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... none) {
				return null;
			}
		}.execute();
		await(() -> last.getStatus() == AsyncTask.Status.FINISHED);
	}

	public static class MediaProvider extends ContentProvider {
		private SQLiteDatabase db;

		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, date_modified INTEGER)");
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query("images", projection, selection, args, null, null, order);
		}

		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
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
}
