/*
 * Fetches an image by URL off the UI thread and shows it in the given ImageView. The bytes from
 * HttpController.download are decoded through the shared ImageLoader. A successfully decoded
 * bitmap is stored in the loader's memory cache under the URL, and onPostExecute then sets it on
 * the view.
 */
package com.gu.doctorclient.tab.addresslist.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.ImageLoader;

public class DownLoadPicTask extends AsyncTask<Void, Void, Bitmap> {
	private ImageView iv;
	private String url;

	public DownLoadPicTask(String url, ImageView iv) {
		super();
		this.url = url;
		this.iv = iv;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		byte[] result = null;
		Bitmap bitmap = null;
		result = HttpController.download(this.url);
		// A null download returns a null bitmap, so onPostExecute leaves the ImageView as it was.
		if (result == null) {
			return bitmap;
		}

		ImageLoader il = ImageLoader.getInstance();
		/**
		 * decode byte[] to bitmap, then put bitmap into memory cache
		 */
		bitmap = il.decodeHtmlBitmap(result);
		if (bitmap != null) {
			il.addBitmapToMemoryCache(this.url, bitmap);

		}

		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		/**
		 * set bitmap to ImageView iv
		 */
		super.onPostExecute(null);
		if (result != null) {
			this.iv.setImageBitmap(result);
			iv = null;
		}
	}
}
