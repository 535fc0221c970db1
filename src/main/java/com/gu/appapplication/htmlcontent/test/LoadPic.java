/*
 * Synchronously shows the image at path in an ImageView, from the ImageLoader memory cache or by
 * decoding, and sizes the view to screenwidth wide with a height that keeps the picture's aspect
 * ratio.
 */
package com.gu.appapplication.htmlcontent.test;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.gu.appapplication.controller.ImageLoader;

public class LoadPic {
	private String path;
	private ImageView iv;
	private int screenwidth;
	
	public LoadPic(String path, ImageView iv,int screenwidth) {
		this.path = path;
		this.iv = iv;
		this.screenwidth=screenwidth;
	}

	public void load(){
		if (path != null && iv != null) {
			ImageLoader imageloader = ImageLoader.getInstance();
			Bitmap bitmap = imageloader.getBitmapFromMemCache(path);
			if (bitmap == null) {
				bitmap = imageloader.decodeHtmlBitmap(path);
			}
			if (bitmap != null) {
				Log.e("tag", "-------------bitmap大小=" + bitmap.getRowBytes() * bitmap.getHeight() / 1024+ "kb");
				imageloader.addBitmapToMemoryCache(path, bitmap);
				int width = screenwidth - iv.getPaddingLeft() - iv.getPaddingRight();
				// For example, screenwidth 1080 with 20 px padding on each side gives width 1040,
				// and a 520x300 bitmap then gives height 600.
				int height = (int) ((float)width / bitmap.getWidth() * bitmap.getHeight());
				iv.getLayoutParams().height = height;
				iv.getLayoutParams().width = screenwidth;
				Log.e("tag", "width=" + width + ",height=" + height);
				if (iv != null) {
					iv.setImageBitmap(bitmap);
				}
				// Clearing iv makes any later load call on this instance do nothing.
				iv = null;
			}
		}
	}
	
	
	
}
