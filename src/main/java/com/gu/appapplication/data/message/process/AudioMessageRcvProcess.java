/*
 * Handles a received audio message. The message is first queued under its sender and saved to
 * memory and the database. Then, if it carries a file, the bytes are downloaded in the background
 * and passed with the delegate to a WriteAudioTask.
 */
package com.gu.appapplication.data.message.process;

import android.content.Context;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.GetDataCallback;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.MessageUtil;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.data.WriteAudioTask;

public class AudioMessageRcvProcess extends MessageRcvProcess {
	
	public AudioMessageRcvProcess(Context context, AVIMTypedMessage msg) {
		super(context, msg);
	}

	/**
	 * The queue is created once per sender id, and its nickname is set only on creation, so later
	 * messages don't rename it.
	 */
	public void userAddtoQueue() {
		final DataManager manager = DataManager.getInstance();
		if(!manager.hasUserMessageQueue(msg.getFrom())) {
			manager.addUserMessageQueue(msg.getFrom());
			manager.getUserMessageQueue(msg.getFrom()).setNickName(MessageUtil.getAudiomsgNickName(context, msg));
		}
		manager.addItem(msg.getFrom(), msg);
		manager.updateOrAddMemoryAndDatabase(context, msg);
	}

	@Override
	public void process(final AppApplication.MessageDelegate delegate) {
		userAddtoQueue();
		final AVIMAudioMessage audiomsg = (AVIMAudioMessage)msg;
		AVFile file = audiomsg.getAVFile();
		Log.e("AudioMessageRcvProcess.class", "收到的消息，语音content=" + audiomsg.getContent());
		
		// With no attached file, the message is still queued and saved but the delegate is never
		// called.
		if(file != null) {
			file.getDataInBackground(new GetDataCallback() {
				
				@Override
				public void done(byte[] data, AVException e) {
					// A download error or a null payload only prints a line, so no task starts and
					// the delegate hears nothing.
					if(e == null && data != null) {
						WriteAudioTask writeaudio = new WriteAudioTask(context, data, audiomsg, delegate);
						writeaudio.start();
					} else {
						System.out.println("异常-----------");
					}
				}
			}, new ProgressCallback() {
				
				@Override
				public void done(Integer degree) {
					// The library reports progress as a whole percentage, which is printed here.
					System.out.println("进度：" + degree.intValue() + "%");
				}
			});
		}
	}

}
