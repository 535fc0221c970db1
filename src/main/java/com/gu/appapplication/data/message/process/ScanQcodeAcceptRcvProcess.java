/*
 * Handles a received scan-acceptance message. It files the message under one fixed queue key,
 * stores it, and broadcasts a count-change intent for the client type. It then either hands the
 * message to a live MessageDelegate or queues it and posts a push notification. notifyAddUser
 * separately records a new user id on the application and alerts its AddUserDelegate.
 */
package com.gu.appapplication.data.message.process;

import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.NotificationController;
import com.gu.appapplication.data.AVIMAddUserMessage;
import com.gu.appapplication.data.DataManager;

public class ScanQcodeAcceptRcvProcess extends MessageRcvProcess {

	public ScanQcodeAcceptRcvProcess(Context context, AVIMTypedMessage msg) {
		super(context, msg);
	}	
	
	public void userAddtoQueue() {
		DataManager dm = DataManager.getInstance();
		// The shared queue is created once, and its nickname is the same string as its key.
		if (!dm.hasUserMessageQueue("扫码消息")) {
			dm.addUserMessageQueue("扫码消息");
			dm.getUserMessageQueue("扫码消息").setNickName("扫码消息");
		}
		// This stores the message but does not add it to the queue; process does that only when no
		// delegate is present.
		dm.updateOrAddMemoryAndDatabase(context, msg);
	}
	
	public void process(AppApplication.MessageDelegate delegate){
		userAddtoQueue();
		
		// "P" selects the patient actions and "D" the doctor actions; any other client type sends
		// no broadcast and no notification.
		if (DataManager.getInstance().getClientType(context).equals("P")) {
	   		   Intent broadItent = new Intent("NUMCHANGE_PATIENT_RC_ACTION");
				 context.sendBroadcast(broadItent);
	   	   } else if (DataManager.getInstance().getClientType(context).equals("D")) {
				 Intent broadItent = new Intent("NUMCHANGE_DOCTOR_RC_ACTION");
				 context.sendBroadcast(broadItent);
	   	   }
			 
		if (delegate != null) {
			delegate.notifyRcvMsg(msg);
       } else {
    	   DataManager.getInstance().addItem("扫码消息", msg);
    	   if (DataManager.getInstance().getClientType(context).equals("P")) {
				 // The message must be an AVIMAddUserMessage for this cast to succeed.
				 NotificationController.getInstance().updatePushNotification(context, "PATIENT_START_MAINACTIVITY", ((AVIMAddUserMessage) msg).getText());
    	   } else if (DataManager.getInstance().getClientType(context).equals("D")) {
				 NotificationController.getInstance().updatePushNotification(context, "DOCTOR_START_MAINACTIVITY", ((AVIMAddUserMessage) msg).getText());
    	   }  		   
		} 
	}
	
	public void notifyAddUser(String userid) {
		AppApplication.AddUserDelegate addUserdelegate = ((AppApplication) context.getApplicationContext()).getAddUserDelegate();
		((AppApplication) context.getApplicationContext()).setNewuserid(userid);
		if (addUserdelegate != null) {
			addUserdelegate.notifyAddUser();
		}		
	}	
	
}
