/*
 * Timer task that prepares and starts a recording on the shared RecorderManager, then after 100 ms
 * sends STARTRECORDED to the handler from a second one-shot Timer, whatever prepare() and start()
 * returned.
 */
package com.gu.appapplication.voice.recorder;

import android.content.Context;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class StartHtmlRecordTask extends TimerTask {
	private Context context;
	private static final int STARTRECORDED=0x11;
	private Handler handler;
	public StartHtmlRecordTask(Context context,Handler handler) {
		this.context=context;
		this.handler=handler;
	}
	@Override
	public void run() {
								RecorderManager manager=RecorderManager.getInstance(context);
								manager.prepare();
								manager.start();
								final Timer timer=new Timer();
								timer.schedule(new TimerTask() {
									@Override
									public void run() {
										if (handler!=null) {
											
											handler.sendEmptyMessage(STARTRECORDED);
										}
										// After firing, the inner task drops its references and
										// cancels its own timer so that timer's thread ends.
										handler=null;
										context=null;
										timer.cancel();
									}
								}, 100);
	}
	@Override
	public boolean cancel() {
		handler=null;
		context=null;
		return super.cancel();
	}
}
