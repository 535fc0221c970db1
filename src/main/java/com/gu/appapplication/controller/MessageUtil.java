/*
 * Static helpers that read the custom attributes carried by AVIM typed messages. Text, image,
 * audio and video messages carry toNickName and myNickName attributes, each an id and a display
 * name joined by "↓▲". The get*NickName and get*ToName helpers split these against the logged-in
 * id from DataManager. getMsgNickname, getMsgToName and setMessageContent switch on getMessageType
 * to choose a helper and build list-item text. The is*LegalMessage checks, reached through
 * IsIllegalData, confirm that the attributes have the shape the parsers index into. Image messages
 * whose imagetype marks an order also carry order fields, read by the getOrder* getters and
 * gathered by makeChatOrderBean.
 */
package com.gu.appapplication.controller;

import android.content.Context;
import android.util.Log;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avos.avoscloud.im.v2.messages.AVIMVideoMessage;
import com.gu.appapplication.data.AVIMAddUserMessage;
import com.gu.appapplication.data.AVIMKanghuBangMessage;
import com.gu.appapplication.data.AVIMOrderMessage;
import com.gu.appapplication.data.Constants;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.data.MessageTabListItemData;
import com.gu.appapplication.jsonbean.ChatOrderJsonBean;

import java.util.Map;

public class MessageUtil {
	private final static String TAG = "MessageUtil.class";	
	/**
	 * 判断文字或图片消息是否带有FromServer标记
	 */
	public static boolean isServerMessage(AVIMTypedMessage msg){
		Map<String, Object> attrs = null;
		// Only text (-1) and image (-2) messages have their attrs read; every other type leaves
		// attrs null and the method returns false.
		switch (msg.getMessageType()) {

		case -1:// 文字消息
			AVIMTextMessage textmsg = (AVIMTextMessage)msg;
			attrs = textmsg.getAttrs();
			break;
		case -2:// 图片消息
			AVIMImageMessage imgmsg = (AVIMImageMessage)msg;
			attrs = imgmsg.getAttrs();
			break;
		default:
			break;
		}
		return attrs!=null && attrs.get("FromServer")!=null;
	}
	
	
	/**
	 * 判断是否是系统消息
	 */
	public static boolean isSystemMessage(AVIMTypedMessage msg){
		// Compares the sender id with two fixed ids; isSystemOrderMessage and isSystemScanMessage
		// below each test one of them alone.
		return (msg.getFrom().equals("88888888") || msg.getFrom().equals("66666666")) ;
	}
	
	/**
	 * 判断是否是系统订单消息
	 */
	public static boolean isSystemOrderMessage(AVIMTypedMessage msg){
		return msg.getFrom().equals("88888888");
	}
	
	/**
	 * 判断是否是系统扫码消息
	 */
	public static boolean isSystemScanMessage(AVIMTypedMessage msg){
		return msg.getFrom().equals("66666666") ;
	}
	
	/**
	 * 取文字消息NickName
	 */
	public static String getTextmsgNickName(Context context ,AVIMTypedMessage msg){
		// If the id in toNickName is the current user, the name comes from myNickName instead.
		// Example: current id id1, toNickName "id1↓▲nameA", myNickName "id2↓▲nameB" gives nameB;
		// toNickName "id2↓▲nameB" gives nameB straight from the first split. A missing attribute
		// throws NullPointerException, and a value without the separator throws on strs[1];
		// isTextLegalMessage checks both conditions.
		String myId = DataManager.getInstance().getCookieId(context);
		String[] strs = ((AVIMTextMessage) msg).getAttrs().get("toNickName").toString().split("↓▲");
		if(strs[0].equals(myId)){
			strs = ((AVIMTextMessage) msg).getAttrs().get("myNickName").toString().split("↓▲");
			return strs[1];					
		}else{
			return  strs[1];
		}
	}
	
	/**
	 * 取文字消息toName
	 */
	public static String getTextmsgToName(Context context ,AVIMTypedMessage msg) {
		String myId = DataManager.getInstance().getCookieId(context);
		// Chooses the pair the same way as getTextmsgNickName but returns its id part, strs[0];
		// with the example there it returns id2.
		String strs[] = ((AVIMTextMessage) msg).getAttrs().get("toNickName").toString().split("↓▲");
		
		if(strs[0].equals(myId)){
			
			strs = ((AVIMTextMessage) msg).getAttrs().get("myNickName").toString().split("↓▲");
			return strs[0];					
		}else{			
			return  strs[0];
		}
	}
	
	public static String getImagemsgNickName(Context context ,AVIMTypedMessage msg){
		String myId = DataManager.getInstance().getCookieId(context);
		// Same selection and index rules as the text version, read from the image message's attrs.
		String[] strs = ((AVIMImageMessage) msg).getAttrs().get("toNickName").toString().split("↓▲");
		if(strs[0].equals(myId)){
			strs = ((AVIMImageMessage) msg).getAttrs().get("myNickName").toString().split("↓▲");
			return strs[1];					
		}else{
			return  strs[1];
		}
	}
	
	public static String getKanghuBangNickName(Context context ,AVIMTypedMessage msg){
		String myId = DataManager.getInstance().getCookieId(context);
		// The first split reads the attrs of an AVIMKanghuBangMessage; the result is strs[1] of
		// whichever pair is chosen, as in the other nickname helpers.
		String[] strs = ((AVIMKanghuBangMessage) msg).getAttrs().get("toNickName").toString().split("↓▲");
		if(strs[0].equals(myId)){
			strs = ((AVIMImageMessage) msg).getAttrs().get("myNickName").toString().split("↓▲");
			return strs[1];					
		}else{
			return  strs[1];
		}
	}
	/**
	 * 取图片消息to
	 * */
	public static String getImagemsgToName(Context context ,AVIMTypedMessage msg) {
		String myId = DataManager.getInstance().getCookieId(context);
		Log.e("TAG", "----------造型AVIMImageMessage！-----");
		// Returns the id part of the chosen pair. Unlike a nickname lookup, only strs[0] is
		// indexed, so a value without the separator still returns the whole string instead of
		// throwing.
		String strs[] = ((AVIMImageMessage) msg).getAttrs().get("toNickName").toString().split("↓▲");
		if(strs[0].equals(myId)){
			
			strs = ((AVIMImageMessage) msg).getAttrs().get("myNickName").toString().split("↓▲");
			return strs[0];					
		}else{			
			
			return  strs[0];
		}
	}
	
	public static String getKanghuBangmsgToName(Context context ,AVIMTypedMessage msg) {
		String myId = DataManager.getInstance().getCookieId(context);
		Log.e("TAG", "----------造型AVIMImageMessage！-----");
		String strs[] = ((AVIMKanghuBangMessage) msg).getAttrs().get("toNickName").toString().split("↓▲");
		if(strs[0].equals(myId)){
			
			strs = ((AVIMImageMessage) msg).getAttrs().get("myNickName").toString().split("↓▲");
			return strs[0];					
		}else{			
			return  strs[0];
		}
	}
	
	public static String getAudiomsgNickName(Context context ,AVIMTypedMessage msg){
		String myId = DataManager.getInstance().getCookieId(context);
		// Audio version of the nickname lookup; isAudioLegalMessage guards the same two
		// attributes.
		String[] strs = ((AVIMAudioMessage) msg).getAttrs().get("toNickName").toString().split("↓▲");
		if(strs[0].equals(myId)){
			strs = ((AVIMAudioMessage) msg).getAttrs().get("myNickName").toString().split("↓▲");
			return strs[1];					
		}else{
			return  strs[1];
		}
	}
	
	public static String getAudiomsgToName(Context context ,AVIMTypedMessage msg) {
		String myId = DataManager.getInstance().getCookieId(context);
		// Audio version of the id lookup, returning strs[0] of the chosen pair.
		String strs[] = ((AVIMAudioMessage) msg).getAttrs().get("toNickName").toString().split("↓▲");
		if(strs[0].equals(myId)){
			strs = ((AVIMAudioMessage) msg).getAttrs().get("myNickName").toString().split("↓▲");
			return strs[0];					
		}else{			
			return  strs[0];
		}
	}
	
	public static String getVideomsgNickName(Context context ,AVIMTypedMessage msg){
		String myId = DataManager.getInstance().getCookieId(context);
		// Video version of the nickname lookup; same attributes and the same strs[1] index.
		String[] strs = ((AVIMVideoMessage) msg).getAttrs().get("toNickName").toString().split("↓▲");
		if(strs[0].equals(myId)){
			strs = ((AVIMVideoMessage) msg).getAttrs().get("myNickName").toString().split("↓▲");
			return strs[1];					
		}else{
			return  strs[1];
		}
	}
	
	public static String getVideomsgToName(Context context ,AVIMTypedMessage msg) {
		String myId = DataManager.getInstance().getCookieId(context);
		// Video version of the id lookup.
		String strs[] = ((AVIMVideoMessage) msg).getAttrs().get("toNickName").toString().split("↓▲");
		if(strs[0].equals(myId)){
			strs = ((AVIMVideoMessage) msg).getAttrs().get("myNickName").toString().split("↓▲");
			return strs[0];					
		}else{			
			return  strs[0];
		}
	}
	/**
	 * get msg Nickname
	 * 
	 * */
	public static String getMsgNickname(Context context ,AVIMTypedMessage msg) {
		// Type 2, and any unlisted type, leave the result as "".
		String nickName = "";
		// Negative codes are the SDK's built-in text, image, audio and video types. Positive codes
		// 1 to 3 are the app's own types, which setMessageContent casts to AVIMAddUserMessage,
		// AVIMOrderMessage and AVIMKanghuBangMessage. Type 1 gets a fixed label rather than a
		// parsed name.
		switch (msg.getMessageType()) {
		case -1:// 文字消息
			nickName = getTextmsgNickName(context,msg); 
			break;
		case -2:// 图片消息
			nickName = getImagemsgNickName(context,msg);			
			break;
		case -3:// 语音消息
			nickName = getAudiomsgNickName(context,msg);
			break;
		case -4:// 视频消息
			nickName  =	getVideomsgNickName(context,msg);
			break;
		case 1:// 添加好友消息
			nickName = "扫码消息";
			break;
		case 2:// 订单消息
			break;
		case 3:// 康护帮消息
			nickName =	getKanghuBangNickName(context,msg);
			break;
		default:
			break;
		}
		return nickName;
	}
	
public static String getMsgToName(Context context ,AVIMTypedMessage msg) {
	// Type 2, and any unlisted type, leave the result as "".
	String toName = "";

	// Mirrors getMsgNickname, but type 1 maps to the fixed channel id in Constants rather than to
	// a label.
	switch (msg.getMessageType()) {
	case -1:// 文字消息
		toName =  getTextmsgToName(context, msg); 
		break;
	case -2:// 图片消息
		toName = getImagemsgToName(context, msg);			
		break;
	case -3:// 语音消息
		toName = getAudiomsgToName(context,msg);
		break;
	case -4:// 视频消息
		toName = getVideomsgToName(context, msg);
		break;
	case 1:// 添加好友消息
		toName = Constants.SERVER_SCAN_CHANLE_ID;
		break;
	case 2:// 订单消息
		break;
	case 3:// 康护帮消息
		toName = getKanghuBangmsgToName(context, msg);
		break;
	default:
		break;
	}
	return toName;
   }
/**
 * Writes the preview text for item from msg. uid is compared with the sender id to choose between
 * "sent" and "received" wording. Any type not listed leaves item unchanged.
 */
public static void setMessageContent(Context context , AVIMTypedMessage msg,MessageTabListItemData item,String uid){

	switch (msg.getMessageType()) {
	case -1:// 文字消息
		String content = ((AVIMTextMessage)msg).getText();
		Log.e(TAG, "文字内容:"+content);
		item.setContent(content);
		break;
	case -2:// 图片消息
		// The imagetype attribute selects the branch: an order card, then HTML content, and
		// otherwise, including when imagetype is absent, a plain image.
		if (isOrderMsg(msg)) {//判断是否是订单消息
			// A system order message is worded from the client type's side: type "P" reads as the
			// buyer, and any other type reads as the seller.
			if(isSystemOrderMessage(msg)){
			String type= DataManager.getInstance().getClientType(context);
			if(type.equals("P")){
				item.setContent("您成功购买了"+getOrderSellerNickName(msg)+"的"+getOrderServiceType(msg));
			}else{
				item.setContent(getOrderBuyerNickName(msg)+"购买了您的"+getOrderServiceType(msg));
			}
			}else{
				if (isSendImageMsg(msg,uid)) {
					item.setContent("向他发送一份订单");	
				}else{
					item.setContent("收到他的一份订单");	
				}				
			}			
		} else if(isHtmlContentMsg(msg)){
			if (isSendImageMsg(msg,uid)) {
				item.setContent("向他发送您的康护帮内容");	
			}else{
				item.setContent("收到他的康护帮内容");	
			}			
		} else {
			if (isSendImageMsg(msg,uid)) {
				item.setContent("向他发送一张图片");
			}else{
				item.setContent("收到他的一张图片");
			}
		}

		break;
	case -3:// 语音消息
		if (isSendAudioMsg(msg,uid)) {
			item.setContent("向他发送一条语音");
		}else{
			item.setContent("收到他的一条语音");
		}	
		break;
	case -4:// 视频消息
		if (isSendVideoMsg(msg,uid)) {
			item.setContent("向他发送一条视频消息");
		}else{
			item.setContent("收到他的发送一条视频消息");
		}	
		break;
	case 1:// 添加好友消息
		// The app's own types 1 to 3 supply their text through their own getText, which is used
		// unchanged.
		item.setContent(((AVIMAddUserMessage)msg).getText());	
		break;
	case 2:// 订单消息
		item.setContent(((AVIMOrderMessage)msg).getText());
		break;	
	case 3:// 康护帮消息
		item.setContent(((AVIMKanghuBangMessage)msg).getText());
		break;	
	default:
		break;
	}	
	
}
	/*
	 * 图文订单
	 */
   public static boolean isOrderMsg(AVIMTypedMessage entity){		
		// The cast has no check, so only image messages may be passed, and getAttrs() must be
		// non-null because it is dereferenced.
		AVIMImageMessage msg = (AVIMImageMessage)entity;
		return (msg.getAttrs().get("imagetype")!=null && msg.getAttrs().get("imagetype").toString().equals("订单"));
		
	}
   
   /*
	 * 康护帮内容
	 */
  public static boolean isHtmlContentMsg(AVIMTypedMessage entity){		
		AVIMImageMessage msg = (AVIMImageMessage)entity;
		return (msg.getAttrs().get("imagetype")!=null && msg.getAttrs().get("imagetype").toString().equals("康护帮内容"));
		
	}
  /**
	 * 是发送的图片消息？
	 */
	public static boolean isSendImageMsg(AVIMTypedMessage entity,String uid) {
		// The cast only enforces the message type; the result is whether getFrom() equals uid, so
		// a null uid gives false.
		AVIMImageMessage msg = (AVIMImageMessage)entity;
		return (msgfromEqualSelf(msg,uid));
	}

	/**
	 * 是发送的音频消息？
	 */
	private static boolean isSendAudioMsg(AVIMTypedMessage entity,String uid) {
		AVIMAudioMessage msg = (AVIMAudioMessage)entity;
		return (msgfromEqualSelf(msg,uid));
	}
	
	/**
	 * 是发送的视频消息？
	 */
	private static boolean isSendVideoMsg(AVIMTypedMessage entity,String uid) {
		AVIMVideoMessage msg = (AVIMVideoMessage)entity;
		return (msgfromEqualSelf(msg,uid));
	}
	
	/**
	 * 判断form 是否与自己相同？
	 */
	private static boolean msgfromEqualSelf(AVIMTypedMessage msg,String uid) {
		return msg.getFrom().equals(uid);
	}
	
	/**
	 * (订单专用)获得订单服务金额
	 */
	public static String getOrderAmount(AVIMTypedMessage imsg) {
		AVIMImageMessage msg = (AVIMImageMessage)imsg; 
		// Amount, order number and service type return "" when absent, while the getters from
		// getOrderContent on return null. Code that concatenates or compares their results must
		// allow for both.
		return msg.getAttrs().get("orderAmount") == null ? ""
				: msg.getAttrs().get("orderAmount").toString();
	}
	
	/**
	 * (订单专用)获得订单的订单号
	 */
	public static String getOrderNo(AVIMTypedMessage imsg) {
		AVIMImageMessage msg = (AVIMImageMessage)imsg;
		return msg.getAttrs().get("orderno") == null ? ""
				: msg.getAttrs().get("orderno").toString();
	}

	/**
	 * (订单专用)获得服务类型
	 */
	public static String getOrderServiceType(AVIMTypedMessage imsg) {
		AVIMImageMessage msg = (AVIMImageMessage)imsg;
		return msg.getAttrs().get("orderServiceType") == null ? ""
				: msg.getAttrs().get("orderServiceType").toString();
	}

	/**
	 * (订单专用)获取订单内容
	 */
	public static String getOrderContent(AVIMTypedMessage imsg) {
		AVIMImageMessage msg = (AVIMImageMessage)imsg;
		return msg.getAttrs().get("ordercontent") != null ? msg.getAttrs()
				.get("ordercontent").toString() : null;
	}

	/**
	 * (订单专用)获取订单标题
	 */
	public static String getOrderTitle(AVIMTypedMessage imsg) {
		AVIMImageMessage msg = (AVIMImageMessage)imsg;
		return msg.getAttrs().get("ordertitle") != null ? msg.getAttrs()
				.get("ordertitle").toString() : null;
	}
	/**
	 * (订单专用)获取订单日期
	 */
	public static String getOrderTime(AVIMTypedMessage imsg) {
		AVIMImageMessage msg = (AVIMImageMessage)imsg;
		return msg.getAttrs().get("ordertime") != null ? msg.getAttrs()
				.get("ordertime").toString() : null;
	}
	/**
	 * (订单专用)获取订单图片地址
	 */
	public static String getOrderPicurl(AVIMTypedMessage imsg) {
		AVIMImageMessage msg = (AVIMImageMessage)imsg;
		return msg.getAttrs().get("orderpicurl") != null ? msg.getAttrs()
				.get("orderpicurl").toString() : null;
	}

	/**
	 * (订单专用)获得订单详情地址
	 */
	public static String getOrderUrl(AVIMTypedMessage imsg) {
		AVIMImageMessage msg = (AVIMImageMessage)imsg;
		return msg.getAttrs().get("orderurl") != null ? msg.getAttrs()
				.get("orderurl").toString() : null;
	}

	/**
	 * (订单专用)获得患者姓名
	 */
	public static String getOrderBuyerNickName(AVIMTypedMessage imsg) {
		AVIMImageMessage msg = (AVIMImageMessage)imsg;
		return msg.getAttrs().get("orderBuyerNickName") != null ? msg.getAttrs()
				.get("orderBuyerNickName").toString() : null;
	}

	/**
	 * (订单专用)获得服务方姓名
	 */
	public static String getOrderSellerNickName(AVIMTypedMessage imsg) {
		AVIMImageMessage msg = (AVIMImageMessage)imsg;
		return msg.getAttrs().get("orderSellerNickName") != null ? msg.getAttrs()
				.get("orderSellerNickName").toString() : null;

	}
	/**
	 * 获得患者ID
	 */
	public static String getOrderBuyerName(AVIMTypedMessage imsg) {
		// Reads the orderBuyerId attribute, which makeChatOrderBean stores as the patient;
		// getOrderSellerName below reads orderSellerId for the doctor.
		AVIMImageMessage msg = (AVIMImageMessage)imsg;
		return msg.getAttrs().get("orderBuyerId") != null ? msg.getAttrs()
				.get("orderBuyerId").toString() : null;

	}
	/**
	 * 获得服务方ID
	 */
	public static String getOrderSellerName(AVIMTypedMessage imsg) {
		AVIMImageMessage msg = (AVIMImageMessage)imsg;
		return msg.getAttrs().get("orderSellerId") != null ? msg.getAttrs()
				.get("orderSellerId").toString() : null;

	}
	
	/**
	 * 将消息转换成对象
	 */
	public static ChatOrderJsonBean makeChatOrderBean(Context context,AVIMImageMessage msg){
		// Buyer attributes fill the patient fields and seller attributes the doctor fields. Every
		// getter here casts to AVIMImageMessage and reads getAttrs(), so the attrs map must be
		// present.
		ChatOrderJsonBean bean = new ChatOrderJsonBean();
		 bean.setPatient(getOrderBuyerName(msg));
		 bean.setDoctor(getOrderSellerName(msg));
		 bean.setPatientDisplayName(getOrderBuyerNickName(msg));
		 bean.setDoctorDisplayName(getOrderSellerNickName(msg));
		 bean.setOrderAmount(getOrderAmount(msg));
		 bean.setOrderno(getOrderNo(msg));
		 bean.setOrderServiceType(getOrderServiceType(msg));
		 bean.setOrdertitle(getOrderTitle(msg));
		 bean.setOrdercontent(getOrderContent(msg));
		 bean.setPicurl(getOrderPicurl(msg))	;
		 bean.setOrdertime(getOrderTime(msg));
		return bean;
	}
	
	
	
	
	/**
	 * 判断AVIMTextMessage消息内容是否合法
	 */
	public static boolean isTextLegalMessage(AVIMTextMessage msg){
		// Requires both nickname attributes, each containing the separator: exactly what the text
		// name getters need before they split. The text content itself is not checked.
		return (msg.getAttrs()!=null
		&& msg.getAttrs().get("toNickName")!=null
		&& msg.getAttrs().get("toNickName").toString().indexOf("↓▲")!=-1
		&& msg.getAttrs().get("myNickName")!=null
		&& msg.getAttrs().get("myNickName").toString().indexOf("↓▲")!=-1);
	}
	

	/**
	 * 判断AVIMImageMessage消息内容是否合法
	 */
	public static boolean isImageLegalMessage(AVIMImageMessage msg){
		// Adds one rule to the nickname checks: the message text must be non-null and non-empty.
		return (msg.getAttrs()!=null
		&& msg.getAttrs().get("toNickName")!=null
		&& msg.getAttrs().get("toNickName").toString().indexOf("↓▲")!=-1
		&& msg.getAttrs().get("myNickName")!=null
		&& msg.getAttrs().get("myNickName").toString().indexOf("↓▲")!=-1
		&& msg.getText()!=null
		&& !msg.getText().toString().equals(""));
	}

	/**
	 * 判断AVIMAudioMessage消息内容是否合法
	 */
	public static boolean isAudioLegalMessage(AVIMAudioMessage msg){
		// Audio also requires "↑" somewhere in the non-empty text; nothing in this class parses
		// around that marker.
		return (msg.getAttrs()!=null
		&& msg.getAttrs().get("toNickName")!=null
		&& msg.getAttrs().get("toNickName").toString().indexOf("↓▲")!=-1
		&& msg.getAttrs().get("myNickName")!=null
		&& msg.getAttrs().get("myNickName").toString().indexOf("↓▲")!=-1
		&& msg.getText()!=null
		&& !msg.getText().toString().equals("")
		&& msg.getText().toString().indexOf("↑")!=-1);
	}
	
	/**
	 * 判断AVIMVideoMessage消息内容是否合法
	 */
	public static boolean isVideoLegalMessage(AVIMVideoMessage msg){
		// Same checks as for image messages: nickname attributes with the separator, plus
		// non-empty text.
		return (msg.getAttrs()!=null
		&& msg.getAttrs().get("toNickName")!=null
		&& msg.getAttrs().get("toNickName").toString().indexOf("↓▲")!=-1
		&& msg.getAttrs().get("myNickName")!=null
		&& msg.getAttrs().get("myNickName").toString().indexOf("↓▲")!=-1
		&& msg.getText()!=null
		&& !msg.getText().toString().equals(""));
	}
	
	/**
	 * 判断数据是否合法
	 */
	public static boolean IsIllegalData(AVIMTypedMessage message) {
		// Returns true only when the message passes its type's legality check. Types 1, 2 and 3,
		// and any unknown type, keep the initial false. A message whose class does not match its
		// type code fails at the cast.
		boolean ret = false;
		switch (message.getMessageType()) {
		case -1:// 文字消息
			ret = isTextLegalMessage((AVIMTextMessage)message);
			break;
		case -2:// 图片消息
			ret = isImageLegalMessage((AVIMImageMessage)message);
			break;
		case -3:// 语音消息
			ret = isAudioLegalMessage((AVIMAudioMessage)message);
			break;
		case -4:// 视频消息
			ret = isVideoLegalMessage((AVIMVideoMessage)message);
			break;
		case 1:// 添加好友消息
			break;
		case 2:// 订单消息
			break;
		case 3:// 康护帮消息
			break;
		default:
			break;
		}
		return ret;
	}
}
