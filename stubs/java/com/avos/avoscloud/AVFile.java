// A small in-process stand-in for the LeanCloud SDK, written from the app's callers.
package com.avos.avoscloud;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AVFile {
	// The bytes of every sent file, under its URL.
	private static final Map<String, byte[]> FILES = new ConcurrentHashMap<String, byte[]>();

	private final String name;
	private final byte[] data;
	private String url;

	public AVFile(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}

	// For the backend stand-in, which serves the sent files over HTTP; null when unknown.
	public static byte[] dataAt(String url) {
		return FILES.get(url);
	}

	// Called when the message carrying the file is sent: keeps the bytes in the service under a new URL.
	public void upload(ProgressCallback progress) {
		url = "http://files.example/avfile/" + UUID.randomUUID().toString().replace("-", "") + "/" + name;
		FILES.put(url, data);
		report(progress);
	}

	public String getUrl() {
		return url;
	}

	public String getOriginalName() {
		return name;
	}

	public int getSize() {
		return data.length;
	}

	public byte[] getData() throws AVException {
		return data;
	}

	public void getDataInBackground(GetDataCallback callback) {
		getDataInBackground(callback, null);
	}

	public void getDataInBackground(final GetDataCallback callback, ProgressCallback progress) {
		report(progress);
		AVOSCloud.runOnMainThread(new Runnable() {
			public void run() {
				callback.done(data, null);
			}
		});
	}

	// Reports the transfer of the bytes in 8 KB blocks, 0..100.
	private void report(final ProgressCallback progress) {
		if (progress == null) {
			return;
		}
		int last = -1;
		for (int n = 0; last < 100; n += 8192) {
			final int p = n >= data.length ? 100 : (int) ((long) n * 100 / data.length);
			if (p != last) {
				AVOSCloud.runOnMainThread(new Runnable() {
					public void run() {
						progress.done(p);
					}
				});
			}
			last = p;
		}
	}
}
