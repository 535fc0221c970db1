/*
 * Loads a conversation's message history through the AVIM SDK and returns a filtered list to a
 * caller-supplied delegator. Both getHistoryMessage overloads start an asynchronous queryMessages
 * call. On error they call onGetFai. Otherwise they pass the raw list through filterMessages,
 * which keeps only typed messages that MessageUtil.IsIllegalData accepts, and then call onGetSuc.
 * Callers reach the methods through the single instance from getInstance.
 */
package com.gu.appapplication.controller;

import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.ArrayList;
import java.util.List;

public class MessageLoadController {
	/**
	 * Created on the first getInstance call and returned on every later call; the class holds no
	 * other state.
	 */
	private static MessageLoadController manager = null;
	private static final String TAG = MessageLoadController.class.toString();
	
	private MessageLoadController(){
		
		System.out.println("MessageLoadController new");
	}
	
	public static MessageLoadController getInstance(){
		if(manager ==null){
			manager = new MessageLoadController();
			
		}
		return manager;
	}
	
	/**
	 * For each query, exactly one of these two methods is called, from inside the SDK's query
	 * callback.
	 */
	public interface GetHistoryMessageDelegator{
		public void onGetSuc(List<AVIMTypedMessage> messages);
		public void onGetFai();
	}

	/**
	 * msgid, timestamp and limit go unchanged to queryMessages, which anchors the query at that
	 * message and time and returns at most limit messages.
	 */
	public void getHistoryMessage(AVIMConversation conversation,String msgid,long timestamp,int limit,final GetHistoryMessageDelegator delegator){

		conversation.queryMessages(msgid, timestamp, limit, new AVIMMessagesQueryCallback() {
			@Override
			public void done(List<AVIMMessage> avimMessages, AVException avException) {
				if (avException != null) {
					System.out.println(avException.getMessage());
					delegator.onGetFai();
				} else {
					List<AVIMTypedMessage> messages = filterMessages(avimMessages);
					delegator.onGetSuc(messages);
				}
			}
		});
		
	}
	
	/**
	 * Differs from the anchored overload only in the query call and in also logging the error
	 * through Log.e before onGetFai.
	 */
	public void getHistoryMessage(AVIMConversation conversation,int limit,final GetHistoryMessageDelegator delegator){
		System.out.println("调用获取历史记录函数MessageLoadController.getHistoryMessage()");	
		conversation.queryMessages(limit, new AVIMMessagesQueryCallback() {
			@Override
			public void done(List<AVIMMessage> avimMessages, AVException avException) {
				if (avException != null) {
					Log.e(TAG, "error!=" + avException.getMessage());
					System.out.println(avException.getMessage());
					delegator.onGetFai();
				} else {
					List<AVIMTypedMessage> messages = filterMessages(avimMessages);
					delegator.onGetSuc(messages);
				}
			}
		});
		
	}
	
	/**
	 * 过滤历史消息，只保留合法的AVIMTypedMessage
	 */
	private List<AVIMTypedMessage> filterMessages(List<AVIMMessage> data){
		
		List<AVIMTypedMessage> results =  new ArrayList<AVIMTypedMessage>();
		
		Log.e(TAG, "取到历史记录条数="+data.size() );
		// A message that is not an AVIMTypedMessage, or is typed but fails its check, is logged
		// and dropped; an empty input gives an empty list.
		for(AVIMMessage mes:data){
			Log.e(TAG, "message="+mes.toString() );
			Log.e(TAG, "content="+mes.getContent() );
			if(mes instanceof AVIMTypedMessage){
				// IsIllegalData returns true when the message passes its type's checks, so true
				// means keep; types 1, 2 and 3 always get false and never reach results.
				if (MessageUtil.IsIllegalData((AVIMTypedMessage) mes)) {
					results.add((AVIMTypedMessage)mes);	
				}else{
					Log.e(TAG,"拦截一条iOS非法数据进入历史记录");
				}
			}else{
				Log.e(TAG,"一条历史消息，但不是AVIMTypedMessage类型");
			}
		}
		
		
		return results;
	}
}
