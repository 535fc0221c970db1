/*
 * Loads one image by URL off the UI thread, taking it from the ImageLoader memory cache when
 * present or else downloading, decoding and caching it, then shows it in the ImageView tagged
 * keytag inside content_ll. The view is found by tag only when the result arrives.
 */
package com.gu.appapplication.htmlcontent.test;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.ImageLoader;

public class DownLoadPicTask extends AsyncTask<Void, Void, Bitmap> {
	private String url;
	private String keytag;
	LinearLayout content_ll;

	public DownLoadPicTask(String url, String keytag, LinearLayout content_ll) {
		this.url = url;
		this.keytag = keytag;
		this.content_ll = content_ll;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap result = null;
		ImageLoader imageloader = ImageLoader.getInstance();
		Bitmap bitmap = imageloader.getBitmapFromMemCache(url);
		if (bitmap != null) {
			result = bitmap;
		} else {
			// On a cache miss, a null download or a failed decode leaves result null, and
			// onPostExecute then does nothing.
			byte[] data = HttpController.download(url);
			if (data != null) {
				bitmap = imageloader.decodeHtmlBitmap(data);
				if (bitmap != null) {
					Log.e("tag", "-------------bitmap大小=" + bitmap.getRowBytes() * bitmap.getHeight() / 1024+ "kb");
					imageloader.addBitmapToMemoryCache(url, bitmap);
					result = bitmap;
				}
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(null);
		if (result != null) {
			ImageView iv = (ImageView)content_ll.findViewWithTag(keytag);
			if (iv != null) {
				int width = iv.getWidth() - iv.getPaddingLeft() - iv.getPaddingRight();
				// Height follows the bitmap's aspect ratio, e.g. 720 px inner width and a 360x200
				// bitmap give 400; a view not yet laid out reports width 0 and gets height 0.
				int height = (int) ((float)width / result.getWidth() * result.getHeight());
				iv.getLayoutParams().height = height;
				Log.e("tag", "width=" + width + ",height=" + height);
				iv.setImageBitmap(result);
			}
			content_ll = null;
		}
	}
	
}
