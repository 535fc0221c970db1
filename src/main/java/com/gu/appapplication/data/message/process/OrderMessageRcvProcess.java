/*
 * Handles a received order message. It makes sure a single queue named "系统订单" exists and saves the
 * message. It broadcasts a count change for the client type, then either passes the message to a
 * live delegate or adds it to that queue and posts a push notification.
 */
package com.gu.appapplication.data.message.process;

import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.NotificationController;
import com.gu.appapplication.data.AVIMOrderMessage;
import com.gu.appapplication.data.DataManager;

public class OrderMessageRcvProcess extends MessageRcvProcess {
	
	public OrderMessageRcvProcess(Context context, AVIMTypedMessage msg) {
		super(context, msg);
	}

	/**
	 * All order messages share one queue keyed by the fixed name, not by sender; its nickname is
	 * set to the same text once, on creation.
	 */
	public void userAddtoQueue() {
		final DataManager manager = DataManager.getInstance();
		//需要单独为系统订单创建一条聊天队列
		if(!manager.hasUserMessageQueue("系统订单")) { //如果不含有系统订单队列,就添加一个系统订单队列
			manager.addUserMessageQueue("系统订单");
			manager.getUserMessageQueue("系统订单").setNickName("系统订单");
		}
		
		manager.updateOrAddMemoryAndDatabase(context, msg);
	}

	@Override
	public void process(final AppApplication.MessageDelegate delegate) {
		userAddtoQueue();
		if(DataManager.getInstance().getClientType(context).equals("P")) {
			context.sendBroadcast(new Intent(Constants.NUMCHANGE_PATIENT_RC_ACTION));
		} else if(DataManager.getInstance().getClientType(context).equals("D")) {
			context.sendBroadcast(new Intent(Constants.NUMCHANGE_DOCTOR_RC_ACTION));
		}
		
		if(delegate != null) {
			delegate.notifyRcvMsg(msg);
		} else {
			// The message joins the system-order queue only on this branch; with a delegate it is
			// passed on and not added here.
			DataManager.getInstance().addItem("系统订单", msg);
			
			if(DataManager.getInstance().getClientType(context).equals("P")) {
				// The cast requires an AVIMOrderMessage, whose text becomes the notification body.
				NotificationController.getInstance().updatePushNotification(context, Constants.PATIENT_START_MAINACTIVITY,
						((AVIMOrderMessage)msg).getText());
			} else if(DataManager.getInstance().getClientType(context).equals("D")) {
				NotificationController.getInstance().updatePushNotification(context, Constants.DOCTOR_START_MAINACTIVITY,
						((AVIMOrderMessage)msg).getText());
			}
		}
	}
}
