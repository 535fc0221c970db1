/*
 * Downloads one image in the background and stores the decoded bitmap in ImageLoader's memory
 * cache under its URL. It then shows the bitmap in the grid view that carries the given tag.
 * Because the ImageView is looked up by tag only at the end, nothing is set if no view in the grid
 * still carries that tag.
 */
package com.gu.doctorclient.patient.information.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.GridView;
import android.widget.ImageView;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.ImageLoader;

public class GridViewDownLoadDoctorPicTask extends
		AsyncTask<Void, Void, Bitmap> {
	private String url;
	GridView gv;
	private String keytag;

	public GridViewDownLoadDoctorPicTask(String url, String keytag, GridView gv) {
		super();
		this.url = url;
		this.keytag = keytag;
		this.gv = gv;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bitmap = null;
		Log.e("tag", "图片url=" + url);
		// 下载图片数据
		byte[] result = HttpController.download(url); // 对服务器进行网络请求，进行图片的下载
		if (result != null) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			// 将图片加载到内存中
			bitmap = imageLoader.decodeHtmlBitmap(result);
			if (bitmap != null) {
				// Logged size is row bytes times height in KB. For example, 400 rows of 1600 bytes
				// give 640000 bytes, logged as 625 kb.
				int bigsize = bitmap.getRowBytes() * bitmap.getHeight();
				Log.e("tag", "-------------bitmap大小=" + bigsize / 1024 + "kb");
				imageLoader.addBitmapToMemoryCache(url, bitmap);
			}
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(null);
		if (result != null) {
			ImageView iv = (ImageView) gv.findViewWithTag(keytag);
			if (iv != null) {
				iv.setImageBitmap(result);
			}
			gv = null;
		}

	}
}
