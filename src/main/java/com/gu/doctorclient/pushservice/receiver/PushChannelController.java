package com.gu.doctorclient.pushservice.receiver;

import android.content.Context;

import com.avos.avoscloud.PushService;
import com.gu.doctorclient.main.MainActivity;

/**
 * Subscribes the app to a LeanCloud push channel; the pushes reach ServiceReceiver.
 */
public class PushChannelController {

	public static void subscribeChannel(Context context, String channel) {
		PushService.subscribe(context, channel, MainActivity.class);
	}
}
