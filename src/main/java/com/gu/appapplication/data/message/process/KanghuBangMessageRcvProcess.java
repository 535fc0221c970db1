/*
 * Handles a received push message of this content type. It saves the message without creating a
 * chat queue, then broadcasts a count change for the client type. It then either hands the message
 * to a live delegate or posts a push notification with the message text.
 */
package com.gu.appapplication.data.message.process;

import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.MessageUtil;
import com.gu.appapplication.controller.NotificationController;
import com.gu.appapplication.data.AVIMKanghuBangMessage;
import com.gu.appapplication.data.DataManager;

public class KanghuBangMessageRcvProcess extends MessageRcvProcess {
	
	public KanghuBangMessageRcvProcess(Context context, AVIMTypedMessage msg) {
		super(context, msg);
	}

	/**
	 * Unlike the chat processors, this adds the message to no user queue; it only updates memory
	 * and the database.
	 */
	public void userAddtoQueue() {
		//处理康护帮推送的消息，保存到数据库
		final DataManager manager = DataManager.getInstance();
		manager.updateOrAddMemoryAndDatabase(context, msg);
	}

	@Override
	public void process(final AppApplication.MessageDelegate delegate) {
		userAddtoQueue();
		
		// A client type other than "P" or "D" sends no broadcast here and, below, posts no
		// notification.
		if(DataManager.getInstance().getClientType(context).equals("P")) {
			context.sendBroadcast(new Intent(Constants.NUMCHANGE_PATIENT_RC_ACTION));
		} else if(DataManager.getInstance().getClientType(context).equals("D")) {
			context.sendBroadcast(new Intent(Constants.NUMCHANGE_DOCTOR_RC_ACTION));
		}
		
		// A non-null delegate receives the message and no notification is posted.
		if(delegate != null) {
			delegate.notifyRcvMsg(msg);
		} else {
			// The cast requires the message to be an AVIMKanghuBangMessage; its text becomes the
			// notification body.
			if(DataManager.getInstance().getClientType(context).equals("P")) {
				NotificationController.getInstance().updatePushNotification(context, Constants.PATIENT_START_KANGHUBANGACTIVITY, 
						MessageUtil.getMsgToName(context, msg), MessageUtil.getMsgNickname(context, msg),
						((AVIMKanghuBangMessage)msg).getText());
			} else if(DataManager.getInstance().getClientType(context).equals("D")) {
				NotificationController.getInstance().updatePushNotification(context, Constants.DOCTOR_START_KANGHUBANGACTIVITY, 
						MessageUtil.getMsgToName(context, msg), MessageUtil.getMsgNickname(context, msg),
						((AVIMKanghuBangMessage)msg).getText());
			}
		}
	}
	
}
