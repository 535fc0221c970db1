/*
 * Turns push broadcasts whose action is "kanghubang" into local messages and hands them to the
 * application's message delegate. The intent's extras must carry a channel name and a JSON data
 * string. For CHANNEL_1, the payload is parsed and must pass the push-message filter and a
 * duplicate check against the last stored receive time. CHANNEL_2 and CHANNEL_3 only show a toast.
 * Any other channel is parsed and processed with no filter or duplicate check. Both processing
 * branches need a non-empty cookie id, and do nothing without one.
 */
package com.gu.doctorclient.pushservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.JSONController;
import com.gu.appapplication.data.AVIMKanghuBangMessage;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.data.kanghubang.KanghubangData;
import com.gu.appapplication.data.message.process.KanghuBangMessageRcvProcess;
import com.gu.appapplication.data.message.process.KanghuBangPushMessageFilter;

import java.util.HashMap;
import java.util.Map;

public class ServiceReceiver extends BroadcastReceiver {

	/**
	 * Rebuilt on every call to makeAndProcessKanghuBangMessage and attached to that message, so it
	 * holds only the most recent message's attributes.
	 */
	private Map<String, Object> attrs;
	private String userid;
	private static String TAG = "ServiceReceiver.class";

	/**
	 * Runs on each broadcast this receiver gets; every branch needs a non-null data extra, and
	 * action and channel are tested separately in each branch.
	 */
	@Override
	public void onReceive(final Context context, Intent intent) {
		if (intent != null && intent.getExtras() != null) {
			String action = intent.getAction();
			String channel = intent.getExtras().getString(
					"com.avos.avoscloud.Channel");
			String data = intent.getExtras().getString("com.avos.avoscloud.Data");
			if (data != null) {
				if (action != null && action.equals("kanghubang")
						&& channel != null && channel.equals("CHANNEL_1")) {
					// A null or empty cookie id means there is no signed-in user, so the push is
					// dropped without logging.
					final String uid = DataManager.getInstance().getCookieId(
							context);
					if (uid != null && !uid.equals("")) {
						
						KanghubangData kdata = JSONController
								.parseKanghuBangData(data);// 获取最新订阅的 消息进行显示
						KanghuBangPushMessageFilter filter = new KanghuBangPushMessageFilter(
								context, kdata);
						// filter() is only reached when parsing succeeded, because of the
						// short-circuit; a null parse result and a filter rejection both end in
						// the log line below.
						if (kdata != null && filter.filter() == true) {
							String lastdata = DataManager.getInstance()
									.getPushMessageRcvtime(context);
							// Duplicate check: with "A" stored, an incoming rcvtime of "A" is
							// skipped silently, while "B" is processed and then stored; a null or
							// empty stored value lets any message through.
							if (lastdata == null || lastdata.length() == 0
									|| !lastdata.equals(kdata.getRcvtime())) {
								// 收到的此以最后收到的必须不同，才认为是新消息！
								makeAndProcessKanghuBangMessage(context, uid,
										kdata.getChannelId(), kdata.getChannelName(),
										kdata.getTop_title() == null ? "" : kdata
												.getTop_title());
								// Stored only after processing; a null rcvtime is saved as "",
								// which makes the next message pass the check above
								// unconditionally.
								DataManager.getInstance()
										.savePushMessageRcvtime(
												context,
												kdata.getRcvtime() == null ? ""
														: kdata.getRcvtime());
							}

						} else {
							Log.e("tag", "收到一条推送消息,被过滤！");
						}

					}
				}else if(action != null && action.equals("kanghubang")
						&& channel != null && channel.equals("CHANNEL_2")){
					Toast.makeText(context, "CHANNEL_2订阅者都能收到,一条康护帮公共数据", Toast.LENGTH_LONG).show();
				}else if(action != null && action.equals("kanghubang")
						&& channel != null && channel.equals("CHANNEL_3")){
					Toast.makeText(context, "CHANNEL_3订阅者都能收到,一条康护帮公共数据", Toast.LENGTH_LONG).show();
				}else if (action != null && action.equals("kanghubang")
						&& channel != null) {
					// Any other channel: no filter and no receive-time check, so the same payload
					// delivered twice is processed twice.
					final String uid = DataManager.getInstance().getCookieId(
							context);
					if (uid != null && !uid.equals("")) {
						
						KanghubangData kdata = JSONController
								.parseKanghuBangData(data);
						if (kdata != null) {
							makeAndProcessKanghuBangMessage(context, uid,
									kdata.getChannelId(), kdata.getChannelName(),
									kdata.getTop_title() == null ? "" : kdata
											.getTop_title());
							Log.e(TAG,"一条康护帮私有数据");
						}
					}
				}
			}
		}
	}

	/**
	 * Builds a text message whose attributes pair the channel with the local user. Each side is
	 * stored as an id, a fixed two-character separator and a name; for example, channelId "7" and
	 * name "News" give "7" + separator + "News". A missing nickname leaves just the uid and
	 * separator. The message is timestamped with the current time and passed to the receive
	 * processor.
	 */
	private void makeAndProcessKanghuBangMessage(Context context, String uid,
			String channelId,String channelName,String textcontent) {

		AVIMKanghuBangMessage msg = new AVIMKanghuBangMessage();
		msg.setText(textcontent);
		attrs = new HashMap<String, Object>();
		attrs.put("toNickName", channelId + "\u2193\u25b2" + channelName);
		String myNickName = DataManager.getInstance().getNickName(context);
		attrs.put("myNickName", uid + "\u2193\u25b2"
				+ (myNickName == null || myNickName.equals("") ? "" : myNickName));
		msg.setAttrs(attrs);
		msg.setTimestamp(System.currentTimeMillis());
		KanghuBangMessageRcvProcess process = new KanghuBangMessageRcvProcess(
				context, msg);
		// The cast requires the application object to be an AppApplication; any other Application
		// type throws ClassCastException here.
		process.process(((AppApplication) context.getApplicationContext())
				.getMessageDelegate());

	}

}
