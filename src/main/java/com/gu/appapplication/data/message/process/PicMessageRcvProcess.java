/*
 * Handles a received image message. It queues the message under an id taken from MessageUtil, then
 * saves it. With a live delegate it only forwards the message. Without one, it picks a
 * notification by client type and message kind, then broadcasts a count change.
 */
package com.gu.appapplication.data.message.process;

import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.MessageUtil;
import com.gu.appapplication.controller.NotificationController;
import com.gu.appapplication.data.DataManager;

public class PicMessageRcvProcess extends MessageRcvProcess {
	
	public PicMessageRcvProcess(Context context, AVIMTypedMessage msg) {
		super(context, msg);
	}

	public void userAddtoQueue() {
		final DataManager manager = DataManager.getInstance();
		
		// The queue key comes from getImagemsgToName, not from msg.getFrom as in the audio
		// handler, so both the queue and its nickname follow MessageUtil's reading of the message.
		String fromId = MessageUtil.getImagemsgToName(context, msg);
		if(!manager.hasUserMessageQueue(fromId)) {
			manager.addUserMessageQueue(fromId);
			manager.getUserMessageQueue(fromId).setNickName(MessageUtil.getImagemsgNickName(context, msg));
		}
		manager.addItem(fromId, msg);
		manager.updateOrAddMemoryAndDatabase(context, msg);
	}

	@Override
	public void process(final AppApplication.MessageDelegate delegate) {
		userAddtoQueue();
		
		// With a delegate there is no notification and no count broadcast, unlike the order and
		// push handlers, which broadcast in both cases.
		if(delegate != null) {
			delegate.notifyRcvMsg(msg);
		} else {
			String nickname = MessageUtil.getImagemsgNickName(context, msg);
			if(DataManager.getInstance().getClientType(context).equals("P")) {
				// Checks run in order, so a system order message gets the system chat notification
				// even if it would also pass the order or HTML checks.
				if(MessageUtil.isSystemOrderMessage(msg)) {
					NotificationController.getInstance().updateChatNotification(context, Constants.PATIENT_START_SYS_CHATACTIVITY,
							msg.getConversationId(), msg.getFrom(), nickname, "您的订单购买成功");
				} else if(MessageUtil.isOrderMsg(msg) || MessageUtil.isHtmlContentMsg(msg)) {
					// For a patient, an order message that is not HTML content gets no
					// notification, but the count broadcast below still runs.
					if(MessageUtil.isHtmlContentMsg(msg)) {
						NotificationController.getInstance().updateChatNotification(context, Constants.PATIENT_START_CHATACTIVITY,
								msg.getConversationId(), msg.getFrom(), nickname, "您有一条医生发来的康护帮消息");
					}
				} else {
					NotificationController.getInstance().updateChatNotification(context, Constants.PATIENT_START_CHATACTIVITY,
							msg.getConversationId(), msg.getFrom(), nickname, "您有一条图片消息");
				}
				context.sendBroadcast(new Intent(Constants.NUMCHANGE_PATIENT_RC_ACTION));
			} else if(DataManager.getInstance().getClientType(context).equals("D")) {
				if(MessageUtil.isSystemOrderMessage(msg)) {
					NotificationController.getInstance().updateChatNotification(context, Constants.DOCTOR_START_SYS_CHATACTIVITY,
							msg.getConversationId(), msg.getFrom(), nickname, "您有一条订单消息");
				} else if(MessageUtil.isOrderMsg(msg) || MessageUtil.isHtmlContentMsg(msg)) {
					//不通知
				} else {
					NotificationController.getInstance().updateChatNotification(context, Constants.DOCTOR_START_CHATACTIVITY,
							msg.getConversationId(), msg.getFrom(), nickname, "您有一条图片消息");
				}
				// A client type other than "P" or "D" gets neither a notification nor a broadcast.
				context.sendBroadcast(new Intent(Constants.NUMCHANGE_DOCTOR_RC_ACTION));
			}
		}
	}
}
