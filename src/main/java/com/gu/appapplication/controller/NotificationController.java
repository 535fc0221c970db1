/*
 * Builds and posts status-bar notifications for incoming chat messages and system push messages,
 * and cancels them by id. One lazily created instance is shared through getInstance. It keeps no
 * state, so each call fetches the NotificationManager from the Context it is given. All chat posts
 * use one id and all push posts use another, so each post cancels and then replaces the earlier
 * notification of its kind. Tapping a notification starts an activity for the caller's action
 * string, with the extras the caller supplied.
 */
package com.gu.appapplication.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.gu.appapplication.R;

public class NotificationController {
	/**
	 * Because every chat notification is posted under this one id, only the latest chat message is
	 * shown at a time; push messages share NOTIFICATION_PUSHMSG_ID in the same way.
	 */
	public static int NOTIFICATION_CHATMSG_ID = 111;
	public static int NOTIFICATION_PUSHMSG_ID = 222;
	private static NotificationController manager = null;

	private NotificationController() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static NotificationController getInstance() {
		if (manager == null)
			manager = new NotificationController();
		return manager;
	}

	@SuppressWarnings("deprecation")
	public void updateChatNotification(Context context, String action,
			String conversationId, String fromName,String fromNickName, String content) {
		// When the text contains emoticon tags, only their count is shown. For example, content
		// "hi[fac3]&}[fac12]&}" from nickname A becomes A:"2个表情" instead of the raw tags; text
		// without tags is quoted as it is.
		int num=StringUtil.hasFaceTagNum(context, content);
		String showcontent="";
		showcontent=fromNickName+":\"";
		if(num!=0){
			showcontent+=num+"个表情\"";
		}else	showcontent+=content+"\"";
		
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears any earlier chat notification before the new one is posted under the same id.
		nm.cancel(NOTIFICATION_CHATMSG_ID);
		Notification n = new Notification();
		n.icon = R.drawable.app_icon;
		n.tickerText = showcontent;
		n.when = System.currentTimeMillis();
		// DEFAULT_ALL uses the system default sound, vibration and lights, and FLAG_AUTO_CANCEL
		// removes the notification once the user taps it.
		n.defaults = Notification.DEFAULT_ALL;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent i = new Intent(action);
		// CLEAR_TOP together with SINGLE_TOP makes an already running target activity come forward
		// and receive this intent, with the activities above it removed, rather than a second copy
		// being created.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		i.putExtra("tonickname", fromNickName);
		i.putExtra("toname", fromName);
		i.putExtra("conversationId", conversationId);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per action, so the
		// extras of the newest message replace those of the previous one instead of creating a
		// separate entry.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		n.contentIntent = contentIntent;
		// Sets the title "来自<nickname>的一条消息", the body text and the tap intent shown in the
		// expanded notification.
		n.setLatestEventInfo(context, "来自"+fromNickName+"的一条消息", showcontent, contentIntent);
		nm.notify(NOTIFICATION_CHATMSG_ID, n);
	}
	
	/**
	 * Removes the notification with the given id; pass NOTIFICATION_CHATMSG_ID or
	 * NOTIFICATION_PUSHMSG_ID to clear one kind.
	 */
	public void cancelNotification(Context context,int id){
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
	}

	/**
	 * Push notification without extras: the activity for the action receives only the action, and
	 * the title is fixed as a system message.
	 */
	@SuppressWarnings("deprecation")
	public void updatePushNotification(Context context, String action,
			String content) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIFICATION_PUSHMSG_ID);
		Notification n = new Notification();
		n.icon = R.drawable.app_icon;
		n.tickerText = content;
		n.when = System.currentTimeMillis();
		n.defaults = Notification.DEFAULT_ALL;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent i = new Intent(action);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(context, "一条系统消息:", content, contentIntent);
		nm.notify(NOTIFICATION_PUSHMSG_ID, n);
	}
	/**
	 * Same as the other push variant, but it also passes the channel id and name as extras. Both
	 * variants post under NOTIFICATION_PUSHMSG_ID, so either one replaces a notification from the
	 * other.
	 */
	@SuppressWarnings("deprecation")
	public void updatePushNotification(Context context, String action,String channelId,String channelName,
			String content) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIFICATION_PUSHMSG_ID);
		Notification n = new Notification();
		n.icon = R.drawable.app_icon;
		n.tickerText = content;
		n.when = System.currentTimeMillis();
		n.defaults = Notification.DEFAULT_ALL;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent i = new Intent(action);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		i.putExtra("channelId",channelId);
		i.putExtra("channelName",channelName);
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i,PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(context, "一条系统消息:", content, contentIntent);
		nm.notify(NOTIFICATION_PUSHMSG_ID, n);
	}
}
