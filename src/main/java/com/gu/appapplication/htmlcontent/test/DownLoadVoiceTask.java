package com.gu.appapplication.htmlcontent.test;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.LinearLayout;

import com.gu.appapplication.data.DataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a voice file into the voice directory. The Boolean result is not used after the
 * download.
 */
public class DownLoadVoiceTask extends AsyncTask<Void, Void, Boolean> {
	private String url;
	private String keytag;
	LinearLayout content_ll;

	public DownLoadVoiceTask(String url, String keytag, LinearLayout content_ll) {
		this.url = url;
		this.keytag = keytag;
		this.content_ll = content_ll;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean result = false;
		// Everything from "@type" onward is dropped before the url is opened, so the tag marker
		// never reaches the network.
		url=url.substring(0,url.indexOf("@type"));
		Log.e("tag", "------download url="+url);
		result=download(url);
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(null);
	}

	private boolean download(String urlstr) {
		URL url = null;
		try {
			url = new URL(urlstr);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		}
		// The local name is the last path segment, so ".../a/b.amr" is saved as "b.amr". Two urls
		// ending in the same name share one file.
		String filename=urlstr.substring(urlstr.lastIndexOf("/")+1,urlstr.length());
		String filepath=DataManager.getInstance().getVoicePath()+File.separator+filename;
		Log.e("tag", "下载文件名="+filename+",下载存储路径="+filepath);
		File f = new File(filepath);
		try {
			// An existing file counts as already downloaded, so true is returned with no network
			// access.
			if (!f.exists()) {
				f.createNewFile();

				URLConnection conn = url.openConnection();
				InputStream inStream = conn.getInputStream();
				FileOutputStream fs = new FileOutputStream(filepath);
				int byteread = 0; 
				// The stream is copied 128 bytes per read until read returns -1.
				byte[] buffer = new byte[128];
				try {
					while ((byteread = inStream.read(buffer)) != -1) {
						fs.write(buffer, 0, byteread);
					}
				} finally {
					fs.close();
					inStream.close();
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			f.delete();
		}
		return false;
	}
}
