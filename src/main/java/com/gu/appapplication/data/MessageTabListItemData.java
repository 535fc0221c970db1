/*
 * Builds one message-list row from a chat message, holding the display name and nickname, a raw
 * and a formatted timestamp, an unread count kept as text, the message type and a conversation id.
 * The message constructor picks a branch by MessageType. The scan and order kinds get fixed labels
 * in place of names and conversation id, and the KANGHUBANG kind fills the channel fields. Every
 * other kind uses the message's own conversation. The other constructors and setters let callers
 * fill fields directly.
 */
package com.gu.appapplication.data;

import android.content.Context;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.gu.appapplication.controller.MessageUtil;
import com.gu.appapplication.controller.StringUtil;

public class MessageTabListItemData
{
	private final static String TAG = "MessageTabListItemData.class";
	
	private String	name;
	/**
	 * Raw message timestamp; showdate holds the same instant formatted by StringUtil.convertTime.
	 */
	private long	lastdate;
	private String	nickName;
	/**
	 * Kept as text: every branch of the message constructor stores "1" or "0".
	 */
	private String	msgnewnum;
	private String	showdate;
	private int		type;
	private String	content;
	private String conversationId;
	private String channelId;//only  use for public msg
	private String channelName;//only  use for public msg

	public String getConversationId()
	{
		return conversationId;
	}

	public void setConversationId(String conversationId)
	{
		this.conversationId = conversationId;
	}
	
	public MessageTabListItemData()
	{
	}
	
	public MessageTabListItemData(String name)
	{
		this.name = name;
	}

	public MessageTabListItemData(Context context,String uid, AVIMTypedMessage msg)
	{
		// Scan messages share one fixed label as name, nickname and conversation id, so all of
		// them map to the same conversation key; each counts as one new message.
		if (msg.getMessageType() == MessageType.QCODEMESSAGE)
		{
			setName("扫码消息");
			setLastdate(msg.getTimestamp());
			setShowdate(StringUtil.convertTime(msg.getTimestamp()));
			setNickName("扫码消息");
			MessageUtil.setMessageContent(context,msg, this, uid);
			setMsgnewnum("1");
			setType(MessageType.QCODEMESSAGE);
			setConversationId("扫码消息");
			setChannelId(null);
			setChannelName(null);
		}
		else if(msg.getMessageType()==MessageType.ORDERMESSAGE)
		{
			setName("系统订单");
			setLastdate(msg.getTimestamp());
			setShowdate(StringUtil.convertTime(msg.getTimestamp()));
			setNickName("系统订单");
			MessageUtil.setMessageContent(context,msg, this, uid);
			setMsgnewnum("1");
			setType(MessageType.ORDERMESSAGE);
			setConversationId("系统订单");
			setChannelId(null);
			setChannelName(null);
		}
		else if(msg.getMessageType()==MessageType.KANGHUBANGMESSAGE)
		{
			// Name and nickname are reused as channel id and channel name, while the conversation
			// id is left as an empty string rather than null.
			setName(MessageUtil.getMsgToName(context, msg));
			setLastdate(msg.getTimestamp());
			setShowdate(StringUtil.convertTime(msg.getTimestamp()));
			setNickName(MessageUtil.getMsgNickname(context, msg));
			MessageUtil.setMessageContent(context,msg, this, uid);
			setMsgnewnum("1");
			setType(msg.getMessageType());
			setConversationId("");
			setChannelId(MessageUtil.getMsgToName(context, msg));
			setChannelName(MessageUtil.getMsgNickname(context, msg));
		}
		else
		{
			setName(MessageUtil.getMsgToName(context, msg));
			setLastdate(msg.getTimestamp());
			setShowdate(StringUtil.convertTime(msg.getTimestamp()));
			setNickName(MessageUtil.getMsgNickname(context, msg));
			// The content is set by MessageUtil.setMessageContent, which is given this item and
			// the uid.
			MessageUtil.setMessageContent(context,msg, this, uid);
			// messages sent by the current user do not count as new
			if(!msg.getFrom().equals(uid))
				setMsgnewnum("1");
			else
				setMsgnewnum("0");
			setType(msg.getMessageType());
			// Only this branch keys the row by the message's real conversation id.
			setConversationId(msg.getConversationId());
			setChannelId(null);
			setChannelName(null);
		}
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public long getLastdate()
	{
		return lastdate;
	}

	public void setLastdate(long lastdate)
	{
		this.lastdate = lastdate;
	}

	public String getNickName()
	{
		return nickName;
	}

	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}

	public String getMsgnewnum()
	{
		return msgnewnum;
	}

	public void setMsgnewnum(String msgnewnum)
	{
		this.msgnewnum = msgnewnum;
	}

	public String getShowdate()
	{
		return showdate;
	}

	public void setShowdate(String showdate)
	{
		this.showdate = showdate;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	
	
}
