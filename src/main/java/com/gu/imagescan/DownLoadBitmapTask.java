/*
 * Downloads bytes from a URL in the background and decodes them with ImageLoader.decodeHtmlBitmap.
 * Any decoded bitmap is cached in ImageLoader's memory cache under the URL and then set on the
 * given ImageView on the UI thread.
 */
package com.gu.imagescan;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.ImageLoader;

public class DownLoadBitmapTask extends AsyncTask<Void, Void, Bitmap>{

	private String url;
	private ImageView iv;
	
	public DownLoadBitmapTask(String url,ImageView iv){
		this.url = url;
		this.iv = iv;
	}
	
	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bitmap=null;
		Log.d("tag","头像url="+url);
		// A null download and a failed decode both return null, and nothing is cached for either.
		byte[] result = HttpController.download(url);
		if(result!=null){
			ImageLoader loader = ImageLoader.getInstance();
			bitmap=loader.decodeHtmlBitmap(result);
			if(bitmap!=null){
				System.out.println("bitmap!=null");
				loader.addBitmapToMemoryCache(url, bitmap);
			}else{
				System.out.println("bitmap==null");
				bitmap=null;
			}
		}else{
			System.out.println("result==null");
			bitmap=null;
		}
		return bitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(null);
		if(bitmap == null){
			Log.e("tag", "下载结束，bitmap==null!");
			// The view reference is dropped in both branches so the task doesn't keep the
			// ImageView alive.
			iv = null;
		}else{
			iv.setImageBitmap(bitmap);
			iv = null;
		}
	}

}
