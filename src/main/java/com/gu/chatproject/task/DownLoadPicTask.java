/*
 * Downloads an image, decodes it through ImageLoader, stores it in the memory cache under its URL
 * and shows it in the given ImageView on the UI thread.
 */
package com.gu.chatproject.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.ImageLoader;

public class DownLoadPicTask extends AsyncTask<Void, Void, Bitmap> {

	private String url;

	private ImageView iv;

	public DownLoadPicTask(String url, ImageView iv) {
		this.url = url;
		this.iv = iv;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		byte[] result=HttpController.download(url);
		
		if(result!=null){
			ImageLoader loader=ImageLoader.getInstance();
			Bitmap bitmap=loader.decodeHtmlBitmap(result);
			
			if(bitmap!=null){
				loader.addBitmapToMemoryCache(url, bitmap);
				return bitmap;
			}else{
				return null;
			}
		}else{
			return null;
		}
	}
	
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(null);
		
		if(bitmap!=null){
			iv.setImageBitmap(bitmap);
			// The task stops holding the view once it has been set; a failed download leaves the
			// view unchanged.
			iv=null;
		}
	}

}
