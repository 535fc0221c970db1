package com.gu.doctorclient.main;

import static com.gu.Ui.await;
import static com.gu.Ui.idle;
import static com.gu.Ui.text;

import java.util.*;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.content.*;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.*;

import com.avos.avoscloud.*;
import com.avos.avoscloud.im.v2.*;
import com.avos.avoscloud.im.v2.callback.*;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.google.gson.JsonObject;
import com.gu.Session;
import com.gu.appapplication.data.MessageTabListItemData;
import com.gu.doctorclient.R;

/** Driving the main screen, and what reaches it from outside: patients on the IM stand-in, the service's pushes. */
public class MainScreen {
	/** The main screen as the splash and the login start it. */
	public static ActivityController<MainActivity> start(Context context) {
		ActivityController<MainActivity> controller = Robolectric
				.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();
		idle();
		return controller;
	}

	/** Taps a bottom tab and lets the page turn finish (Robolectric draws nothing, so the scroll is driven here). */
	public static void tab(MainActivity main, int id) {
		main.findViewById(id).performClick();
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			main.getViewPager().computeScroll();
		}
	}

	/** The unread count on the message tab, 0 when hidden. */
	public static int badge(MainActivity main) {
		TextView badge = (TextView) main.findViewById(R.id.msg_num_tv);
		return badge.getVisibility() == View.VISIBLE ? Integer.parseInt(badge.getText().toString()) : 0;
	}

	/** The conversation rows shown, top first: nickname, last content, unread count ("" when hidden). */
	public static List<List<String>> rows(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.msg_tab_lv);
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(Arrays.asList(text(row, R.id.user_name_msgtab_tv), shown(row, R.id.user_chat_content_tv),
					shown(row, R.id.msg_unread_num_tv)));
		}
		return rows;
	}

	/** Scrolls the conversation list to the topmost row with that nickname, and gives its position. */
	public static int scrollTo(MainActivity main, String nickname) {
		ListView list = (ListView) main.findViewById(R.id.msg_tab_lv);
		int position = 0;
		while (!((MessageTabListItemData) list.getItemAtPosition(position)).getNickName().equals(nickname))
			position++;
		list.setSelection(position);
		idle();
		return position;
	}

	public static List<String> row(MainActivity main, String nickname) {
		int position = scrollTo(main, nickname);
		return rows(main).get(position - ((ListView) main.findViewById(R.id.msg_tab_lv)).getFirstVisiblePosition());
	}

	/** The service pushes an article of channel 康复中心 on CHANNEL_1, for the app end given, at the time given. */
	public static void push(String channel, String appEnd, String time) {
		JsonObject data = new JsonObject();
		data.addProperty("channelId", channel);
		data.addProperty("channelName", "康复中心");
		data.addProperty("top_title", "康复周刊");
		data.addProperty("appEndType", appEnd);
		data.addProperty("rcvtime", channel + time);
		PushService.push("CHANNEL_1", data.toString());
		idle();
	}

	/** The width of the picture shown once it came. */
	public static int shownWidth(ImageView view) throws InterruptedException {
		await(() -> view.getDrawable() instanceof BitmapDrawable);
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	private static String shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE ? text(row, id) : "";
	}



	/** A patient's client on the IM stand-in, with a new id (the service outlives a test), talking to the doctor. */
	public static class Patient {
		final String id = String.valueOf(System.nanoTime()), nickname;
		AVIMConversation conversation;

		public Patient(String nickname) {
			this.nickname = nickname;
			AVIMClient.getInstance(id).createConversation(Arrays.asList(id, Session.DOCTOR), new HashMap<String, Object>(),
					new AVIMConversationCreatedCallback() {
						public void done(AVIMConversation made, AVException e) {
							conversation = made;
						}
					});
			idle();
		}

		/** Sends a text as the patient's app does, a few ms after the one before. */
		public void says(String text) throws InterruptedException {
			Thread.sleep(5);
			AVIMTextMessage msg = new AVIMTextMessage();
			msg.setText(text);
			Map<String, Object> attrs = new HashMap<String, Object>();
			attrs.put("toNickName", Session.DOCTOR + "↓▲" + Session.DOCTOR_NICKNAME);
			attrs.put("myNickName", id + "↓▲" + nickname);
			msg.setAttrs(attrs);
			conversation.sendMessage(msg, new AVIMConversationCallback() {
				public void done(AVException e) {
				}
			});
			idle();
		}
	}
}
