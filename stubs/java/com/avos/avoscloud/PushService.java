// A small in-process stand-in for the LeanCloud SDK, written from the app's callers.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

// The push service: which app context subscribed to which channel.
public class PushService {
	private static final Map<String, Context> subscriptions = new HashMap<String, Context>();

	public static synchronized void subscribe(Context context, String channel, Class<? extends Activity> cls) {
		subscriptions.put(channel, context.getApplicationContext());
	}

	// Stand-in only: delivers a push on the channel to its subscriber as the SDK's broadcast.
	public static void push(final String channel, final String jsonData) {
		final Context context;
		synchronized (PushService.class) {
			context = subscriptions.get(channel);
		}
		if (context == null) {
			return;
		}
		AVOSCloud.runOnMainThread(new Runnable() {
			public void run() {
				Intent intent = new Intent("kanghubang");
				intent.setPackage(context.getPackageName());
				intent.putExtra("com.avos.avoscloud.Channel", channel);
				intent.putExtra("com.avos.avoscloud.Data", jsonData);
				context.sendBroadcast(intent);
			}
		});
	}
}
