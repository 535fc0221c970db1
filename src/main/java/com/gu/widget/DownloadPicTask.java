/*
 * Downloads one image URL on a background thread, decodes it and caches the bitmap in the shared
 * ImageLoader memory cache keyed by that URL, then on the UI thread rebuilds the RichText view
 * from its own current text converted to HTML.
 */
package com.gu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.ImageLoader;

public class DownloadPicTask extends AsyncTask<Void, Void, Boolean> {
	private RichText tv;
	private String url;
	private Bitmap bitmap;
	private Context context;
	
	public DownloadPicTask(Context context, RichText tv, String url) {
		this.tv = tv;
		this.url = url;
		this.context = context;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		boolean result = false;
		byte[] data = null;
		data = HttpController.download(url);
		// A null download or a null decode both leave result false, so nothing is cached and the
		// failure branch runs later.
		if(data != null){
			Bitmap decoded = ImageLoader.getInstance().decodeHtmlBitmap(data);
			if (decoded != null) {
				ImageLoader.getInstance().addBitmapToMemoryCache(url, decoded);
				result = true;
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// The null check stops a null Boolean from throwing when it is unboxed.
		if(result!=null && result){
			Log.i("tag", "刷新RichText! content="+tv.getText().toString());
			// Re-render the text so the now-cached image is picked up
			tv.setRichText(Html.toHtml((Spanned)tv.getText()));
		}else{
			Log.i("tag", "下载失败！");
		}
	}
}
