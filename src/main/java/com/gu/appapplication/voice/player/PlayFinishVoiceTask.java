/*
 * Timer task that, on its first run, sends message what=1 to the handler and plays the finish
 * sound.
 */
package com.gu.appapplication.voice.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

public class PlayFinishVoiceTask extends TimerTask {
    Handler handler;
    Context context;
    public PlayFinishVoiceTask(Handler handler,Context context) {
    	this.handler=handler;
    	this.context=context;
	}
	@Override
	public void run() {
		if (handler!=null) {
			Message msg=handler.obtainMessage();
			msg.what=1;
			handler.sendMessage(msg);
			MusicPlayerManager manager=MusicPlayerManager.getInstance();
			manager.playFinishVoice(context);
			// Clearing both references makes any later run, or a run after cancel(), do nothing.
			handler=null;
			context=null;
		}
	}
	@Override
	public boolean cancel() {
		handler=null;
		context=null;
		return super.cancel();
	}
}
