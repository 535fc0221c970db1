// A small in-process stand-in for the LeanCloud SDK, written from the app's callers.
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AVOSCloud {
	public static Context applicationContext;

	public static void initialize(Context context, String appId, String appKey) {
		applicationContext = context;
	}

	// Every callback and delivery of the stand-in runs on the main thread, as the app touches views there.
	public static void runOnMainThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
