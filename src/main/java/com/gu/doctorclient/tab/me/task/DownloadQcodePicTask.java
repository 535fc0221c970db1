/*
 * Downloads image bytes over HTTP with the session cookie on a background thread, decodes them
 * into a Bitmap, stores it in the shared ImageLoader memory cache, and shows it in the given
 * ImageView on the main thread. If either the download or the decode returns null, the ImageView
 * is left unchanged.
 */
package com.gu.doctorclient.tab.me.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.ImageLoader;

public class DownloadQcodePicTask extends AsyncTask<Void, Void, Bitmap> {

	private String url;
	private ImageView iv;
	private String cookiestr;

	public DownloadQcodePicTask(String _url, String _cookiestr, ImageView _iv) {
		url = _url;
		iv = _iv;
		cookiestr = _cookiestr;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		byte[] _result = HttpController.downloadQcode(url, cookiestr);
		if (_result != null) {
			Log.e("下图片", "下图片大小=" + _result.length + "B");
			ImageLoader _il = ImageLoader.getInstance();
			Bitmap _bitmap = _il.decodeHtmlBitmap(_result);

			if (_bitmap != null) {
				// cached under url + cookie
				_il.addBitmapToMemoryCache(url + cookiestr, _bitmap);
				System.out.println("bitmap 取到");
				return _bitmap;
			} else {
				return null;
			}
		} else {
			System.out.println("result 空");
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(null);
		if (result != null) {
			iv.setImageBitmap(result);
			// The view reference is released only after a bitmap has been set; on failure the task
			// keeps it.
			iv = null;
		}
	}
}
