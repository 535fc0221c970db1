/*
 * Checks an MP4 file on a background thread and reports through Mp4ToGifCallback: a null result
 * from doInBackground gives onConvertFai with a fixed message, any other result gives onConvertSuc
 * with gifpath.
 */
package com.gu.chatproject.task;

import android.os.AsyncTask;

import java.io.File;

public class Mp4ToGifTask extends AsyncTask<Void, Void, String> {

	private String mp4path, gifpath;

	private Mp4ToGifCallback callback;

	public Mp4ToGifTask(String mp4path, Mp4ToGifCallback callback) {
		this.mp4path = mp4path;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(Void... params) {
		File mp4file = new File(mp4path);
		if (!mp4file.exists()) {
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			callback.onConvertFai("文件不存在！");
		} else {
			callback.onConvertSuc(gifpath);
		}
	}

	public interface Mp4ToGifCallback {
		public void onConvertSuc(String gifPath);

		public void onConvertFai(String message);
	}
}
