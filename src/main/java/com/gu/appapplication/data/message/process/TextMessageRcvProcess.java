/*
 * Handles an incoming text message. It files the message in a queue keyed by the sender's id and
 * stores it in memory and the database. If a MessageDelegate is active, the message goes straight
 * to it. Otherwise a chat notification is posted for the client type and a count-change intent is
 * broadcast.
 */
package com.gu.appapplication.data.message.process;

import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.MessageUtil;
import com.gu.appapplication.controller.NotificationController;
import com.gu.appapplication.data.DataManager;

public class TextMessageRcvProcess extends MessageRcvProcess {
	public TextMessageRcvProcess(Context context, AVIMTypedMessage msg){
		super(context, msg);
	}
	
	public void userAddtoQueue() {
		DataManager dm = DataManager.getInstance();
		// A sender's queue is created on their first message and named from the message's
		// nickname; later messages keep that name.
		if (!dm.hasUserMessageQueue(msg.getFrom())) {
			dm.addUserMessageQueue(msg.getFrom());
			dm.getUserMessageQueue(msg.getFrom()).setNickName(MessageUtil.getTextmsgNickName(context, msg));
		}
		// Unlike the scan handler, text messages are always added to the queue, whether or not a
		// delegate is active.
		dm.addItem(msg.getFrom(), msg);
		dm.updateOrAddMemoryAndDatabase(context, msg);
	}
	
	public void process(AppApplication.MessageDelegate delegate) {
		userAddtoQueue();
		// With a live delegate, no notification or broadcast is made; the delegate alone handles
		// the message.
		if (delegate != null) {
			delegate.notifyRcvMsg(msg);
        } else {//创建通知
    	   	String nickname = MessageUtil.getTextmsgNickName(context, msg);  	   		
        	if (DataManager.getInstance().getClientType(context).equals("P")) {                        		
        		// System messages open a separate activity action from ordinary chat messages. On
        		// the doctor side, that action is the scan system chat one.
        		if ((!MessageUtil.isSystemMessage(msg))) {
					 // The message must be an AVIMTextMessage, or the cast in the final argument
					 // throws.
					 NotificationController.getInstance().updateChatNotification(context, "PATIENT_START_CHATACTIVITY",msg.getConversationId(), 
																										msg.getFrom(), nickname, ((AVIMTextMessage)msg).getText());
        		} else {
					NotificationController.getInstance().updateChatNotification(context, "PATIENT_START_SYS_CHATACTIVITY",msg.getConversationId(), 
							                                                            msg.getFrom(), nickname, ((AVIMTextMessage)msg).getText());
        		}
			    // The broadcast is sent only on the notification path, after the notification is
			    // updated.
			    Intent broadItent = new Intent("NUMCHANGE_PATIENT_RC_ACTION");
			    context.sendBroadcast(broadItent);
        	} else if (DataManager.getInstance().getClientType(context).equals("D")) {
        		if ((!MessageUtil.isSystemMessage(msg))) {
					 NotificationController.getInstance().updateChatNotification(context, "DOCTOR_START_CHATACTIVITY",msg.getConversationId(), 
																										msg.getFrom(), nickname, ((AVIMTextMessage)msg).getText());
        		} else {
					NotificationController.getInstance().updateChatNotification(context, "DOCTOR_START_SCAN_SYS_CHATACTIVITY",msg.getConversationId(), 
																										msg.getFrom(), nickname, ((AVIMTextMessage)msg).getText());
        		}
			    Intent broadItent = new Intent("NUMCHANGE_DOCTOR_RC_ACTION");
			    context.sendBroadcast(broadItent);
        	} 		
        }	
	}
}
