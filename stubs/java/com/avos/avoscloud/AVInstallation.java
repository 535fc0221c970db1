// A small in-process stand-in for the LeanCloud SDK, written from the app's callers.
package com.avos.avoscloud;

import java.util.UUID;

public class AVInstallation {
	private static AVInstallation current;
	private final String installationId = UUID.randomUUID().toString();

	public static synchronized AVInstallation getCurrentInstallation() {
		if (current == null) {
			current = new AVInstallation();
		}
		return current;
	}

	public String getInstallationId() {
		return installationId;
	}

	public void saveInBackground(final SaveCallback callback) {
		AVOSCloud.runOnMainThread(new Runnable() {
			public void run() {
				callback.done(null);
			}
		});
	}
}
