/*
 * Integer codes for message kinds: negative values name the media types, and positive values the
 * kinds MessageTabListItemData handles separately.
 */
package com.gu.appapplication.data;

public class MessageType
{
	public static final int	TEXTMESSAGE	= -1;
	public static final int	IMAGEMESSAGE	= -2;
	public static final int	AUDIOMESSAGE	= -3;
	public static final int	VIDEOMESSAGE	= -4;
	public static final int	LOACTIONMESSAGE	= -5;
	public static final int	FILEMESSAGE	= -6;
	
	public static final int	QCODEMESSAGE	= 1;		// 扫码消息类型
	public static final int ORDERMESSAGE = 2;	//付款通知订单
	public static final int KANGHUBANGMESSAGE = 3;  //康护榜消息

}
