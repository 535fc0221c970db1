/*
 * Handles an incoming video message. It queues the message under the sender and stores it, then
 * downloads the attached file's bytes in the background. If the download succeeds, it passes the
 * bytes, the message and the delegate to a WriteVideoTask thread.
 */
package com.gu.appapplication.data.message.process;

import android.content.Context;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.GetDataCallback;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMVideoMessage;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.MessageUtil;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.data.WriteVideoTask;

public class VideoMessageRcvProcess extends MessageRcvProcess {

	public VideoMessageRcvProcess(Context context, AVIMTypedMessage msg) {
		super(context, msg);
	}

	public void userAddtoQueue() {
		DataManager dm = DataManager.getInstance();
		if (!dm.hasUserMessageQueue(msg.getFrom())) {
			dm.addUserMessageQueue(msg.getFrom());
			dm.getUserMessageQueue(msg.getFrom()).setNickName(
					MessageUtil.getVideomsgNickName(context, msg));
		}
		// The message is queued and stored before the download, so it stays recorded even if
		// fetching the data fails.
		dm.addItem(msg.getFrom(), msg);
		dm.updateOrAddMemoryAndDatabase(context, msg);
	}

	public void process(final AppApplication.MessageDelegate delegate) {
		userAddtoQueue();
		
		final AVIMVideoMessage videomsg = (AVIMVideoMessage)msg;
		AVFile file = videomsg.getAVFile();
		// With no attached file, nothing more happens and the delegate is not called here.
		if (file != null) {
			file.getDataInBackground(new GetDataCallback() {              
	             public void done(byte[] data, AVException e)  
	             {  
	            	 // A failed download or missing data only logs; the delegate is never told.
	            	 if (e == null && data!=null) {
	            		 new WriteVideoTask(context, data, videomsg, delegate).start();
	            	 } else {
	            		 System.out.println("异常-----------");
	            	 }
	             }
	        });
		}
	}
}
