/*
 * Timer task that sends one empty message with the given code to a handler, then drops the handler
 * so any later run sends nothing.
 */
package com.gu.doctorclient.login.task;

import android.os.Handler;

import java.util.TimerTask;

public class DelayDismissTask extends TimerTask {
	Handler handler;
	int what;

	public DelayDismissTask(Handler handler,int what) {
		this.handler = handler;
		this.what=what;
	}

	@Override
	public void run() {
		if (handler != null){
			handler.sendEmptyMessage(what);
			handler = null;
		}
	}
}
