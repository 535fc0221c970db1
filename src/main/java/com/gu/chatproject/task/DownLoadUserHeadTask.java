/*
 * Fetches a user's head picture, first from ImageLoader's memory cache keyed by URL and otherwise
 * by downloading and decoding it, caching the decoded bitmap for later calls. The result reaches
 * the delegator on the UI thread: the success callback gets the bitmap and the isMe flag passed
 * in, the failure callback runs for a null or recycled bitmap.
 */
package com.gu.chatproject.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.ImageLoader;

public class DownLoadUserHeadTask extends AsyncTask<Void, Void, Bitmap> {

	private String url;

	private boolean isMe;

	private DownLoadUserHeadTaskDelegator delegator;

	public DownLoadUserHeadTask(String url, boolean isMe,
			DownLoadUserHeadTaskDelegator delegator) {
		this.url = url;
		this.isMe = isMe;
		this.delegator = delegator;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		ImageLoader loader = ImageLoader.getInstance();

		Bitmap b = loader.getBitmapFromMemCache(url);
		if (b != null) {
			System.out.println("人头照片从缓存中取到！");
		} else {
			byte[] result = HttpController.download(url);

			if (result != null) {
				Bitmap bitmap = loader.decodeHtmlBitmap(result);

				if (bitmap != null) {
					loader.addBitmapToMemoryCache(url, bitmap);
					return bitmap;
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
		return b;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(null);

		// A cached bitmap can have been recycled after it was stored, so it is checked before
		// being handed on.
		if (bitmap != null && !bitmap.isRecycled()) {
			delegator.onDownLoadUserHeadSuc(isMe, bitmap);
		} else {
			delegator.onDownLoadUserHeadFai();
		}
	}

	public interface DownLoadUserHeadTaskDelegator {
		public void onDownLoadUserHeadSuc(boolean isMe, Bitmap bitmap);

		public void onDownLoadUserHeadFai();
	}
}
