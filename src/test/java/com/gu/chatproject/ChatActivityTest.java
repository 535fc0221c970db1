/*
 * Drives ChatActivity end to end as the doctor. The setup logs the doctor in through Session,
 * opens an IM client for a fresh patient id, registers a handler that records what the patient's
 * client receives into toPatient, and finds or creates the conversation the way the message tab
 * does. Each test then builds the activity through openChat, which keeps the ActivityController so
 * the test can later pause, resume or deliver intents and results. Patient messages go through
 * fromPatient, and history that should exist only on the service is produced inside
 * whileDoctorOffline. Delivery and downloads finish off the main thread, so idle or a polling loop
 * on waitABit runs before each assertion.
 */
package com.gu.chatproject;

import static com.gu.Ui.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import android.app.*;
import android.content.Intent;
import android.graphics.drawable.*;
import android.media.SoundPool;
import android.os.*;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.*;
import android.widget.*;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.*;
import com.avos.avoscloud.im.v2.callback.*;
import com.avos.avoscloud.im.v2.messages.*;
import com.gu.*;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.*;
import com.gu.appapplication.controller.ConversationController.*;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.view.*;
import com.gu.appapplication.voice.player.MusicPlayerManager;
import com.gu.appapplication.voice.recorder.RecorderManager;
import com.gu.chatproject.activity.*;
import com.gu.imagescan.*;

/**
 * The doctor's one-to-one chat, on the IM and backend stand-ins: the screen is started as the message tab starts
 * it, and a patient's client of the IM stand-in is at the other end.
 */
@RunWith(AppTestRunner.class)
public class ChatActivityTest {
	static final String DOCTOR = Session.DOCTOR;
	AppApplication app;
	String patient;
	String cid;
	/**
	 * Filled by the handler registered in setup with each message the patient's client receives,
	 * in arrival order; tests index it as the n-th message the doctor sent.
	 */
	final List<AVIMTypedMessage> toPatient = new ArrayList<AVIMTypedMessage>();
	/**
	 * Set by openChat; tests that pause, resume or feed a new intent or result use it, so openChat
	 * must run first.
	 */
	ActivityController<ChatActivity> controller;

	@Before
	public void doctorAndPatientOnline() throws Exception {
		app = Session.doctorLoggedIn();
		patient = String.valueOf(System.nanoTime()); // the IM service outlives a test: a new patient each time
		AVIMClient.getInstance(patient).open(NO_REPLY);
		// The handler is registered for every AVIMMessage but records only deliveries to this
		// test's patient, so messages reaching the doctor's own client are not counted.
		AVIMMessageManager.registerMessageHandler(AVIMMessage.class, new AVIMTypedMessageHandler<AVIMTypedMessage>() {
			public void onMessage(AVIMTypedMessage msg, AVIMConversation conversation, AVIMClient client) {
				if (client.getClientId().equals(patient))
					toPatient.add(msg);
			}
		});
		// Runs queued main-looper work from opening the patient's client before the conversation
		// lookup starts.
		idle();
		cid = conversationAsTheMessageTabFindsIt(app, patient);
	}

	@Test
	public void aChatOpensOnTheConversationFoundOrCreatedAndShowsItsHistory() throws Exception {
		assertEquals(cid, conversationAsTheMessageTabFindsIt(app, patient)); // created at first, found after
		// Sent while the doctor's client is closed, the greeting exists only in the service's
		// history, so the chat can show it only by loading history when it opens.
		whileDoctorOffline(app, () -> fromPatient(text("医生您好")));
		ChatActivity chat = openChat();
		// The title wraps the tonickname extra that openChat passes.
		assertEquals("与张三聊天", ((TextView) chat.findViewById(R.id.toNickName_tv)).getText().toString());
		assertEquals(Arrays.asList("医生您好"), texts(shown(chat)));
		fromPatient(text("还在吗")); // while the chat is open, new messages come in at the bottom
		assertEquals(Arrays.asList("医生您好", "还在吗"), texts(shown(chat)));
	}

	@Test
	public void aTextWithEmoticonsReachesThePatient() throws Exception {
		ChatActivity chat = openChat();
		EditText input = (EditText) chat.findViewById(R.id.editText1);
		input.append("您好");
		// Opening the face panel and clicking the fourth cell of its first page appends that
		// face's token after the typed text.
		chat.findViewById(R.id.face_iv).performClick();
		idle();
		GridView faces = (GridView) ((ViewPager) chat.findViewById(R.id.face_viewpager)).getChildAt(0);
		faces.performItemClick(faces.getChildAt(3), 3, 3);
		// im3 is the send button, which is shown only while the input holds text.
		chat.findViewById(R.id.im3).performClick();
		idle();

		AVIMTextMessage sent = (AVIMTextMessage) toPatient.get(0);
		// The face travels as its text token right after the typed text, so the patient receives
		// plain text with markup.
		assertEquals("您好[fac3]&}", sent.getText());
		// Both nickname attributes join a client id and a display name with "↓▲": the patient's as
		// toNickName, the doctor's as myNickName.
		assertEquals(patient + "↓▲张三", sent.getAttrs().get("toNickName"));
		assertEquals(DOCTOR + "↓▲王医生", sent.getAttrs().get("myNickName"));
		assertEquals("", input.getText().toString());
		// The doctor's own row keeps the token characters in its text and renders them as exactly
		// one VerticalImageSpan.
		Spanned row = (Spanned) ((TextView) lastRow(chat).findViewById(R.id.tv_chatcontent)).getText();
		assertEquals("您好[fac3]&}", row.toString());
		assertEquals(1, row.getSpans(0, row.length(), VerticalImageSpan.class).length);
		// with the input empty there is no send button, so an empty text is never sent; a second text goes too
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, chat.findViewById(R.id.im3).getVisibility());
		input.append("再见");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		chat.findViewById(R.id.im3).performClick();
		idle();
		assertEquals("再见", ((AVIMTextMessage) toPatient.get(1)).getText());
		assertEquals(2, toPatient.size());
		// the doctor's avatar, fetched from the service, is put on the doctor's rows
		Drawable avatar = null;
		// Polls up to 200 times, 20 ms apart, until the head view holds a BitmapDrawable; if it
		// never does, the cast below fails.
		for (int i = 0; i < 200 && !(avatar instanceof BitmapDrawable); i++, waitABit())
			avatar = ((ImageView) lastRow(chat).findViewById(R.id.iv_userhead)).getDrawable();
		assertEquals(6, ((BitmapDrawable) avatar).getBitmap().getWidth());
	}

	@Test
	public void theFaceDeleteKeyWithTheCursorAtTheStartDeletesNothing() throws Exception {
		ChatActivity chat = openChat();
		EditText input = (EditText) chat.findViewById(R.id.editText1);
		input.append("您好");
		// With the cursor at the start there is nothing before it for the delete key to remove.
		input.setSelection(0);
		chat.findViewById(R.id.face_iv).performClick();
		idle();
		GridView faces = (GridView) ((ViewPager) chat.findViewById(R.id.face_viewpager)).getChildAt(0);
		// The view comes from the adapter instead of getChildAt, so the test does not depend on
		// that cell having been laid out.
		faces.performItemClick(faces.getAdapter().getView(20, null, faces), 20, 20); // the delete key
		assertEquals("您好", input.getText().toString());
	}

	@Test
	public void aFaceTokenNamingNoFaceIsShownAsPlainText() throws Exception {
		ChatActivity chat = openChat();
		fromPatient(text("好的[fac3]&}[fac80]&}")); // fac80 is past the faces this app has
		Spanned row = (Spanned) ((TextView) lastRow(chat).findViewById(R.id.tv_chatcontent)).getText();
		assertEquals("好的[fac3]&}[fac80]&}", row.toString());
		// Only the known face becomes an image span; the unknown token stays as characters, so
		// exactly one span is counted.
		assertEquals(1, row.getSpans(0, row.length(), VerticalImageSpan.class).length);
	}

	@Test
	public void aRecordedVoiceReachesThePatientAndAnEmptyRecordingIsRefused() throws Exception {
		ChatActivity chat = openChat();
		// im1 switches the input bar to the press-to-talk layout.
		chat.findViewById(R.id.im1).performClick();
		View talk = chat.findViewById(R.id.press_talk_layout);
		assertEquals(View.VISIBLE, talk.getVisibility());
		// The host's MediaRecorder writes no bytes: such a recording is refused as a missing permission.
		holdUntilRecording(talk);
		// Releasing over the button ends the recording; its file is checked before anything is
		// sent.
		touch(talk, MotionEvent.ACTION_UP, 10);
		// The refusal shows as an alert dialog whose message mentions the recording permission,
		// and nothing reaches the patient.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("录音的权限"));
		assertTrue(toPatient.isEmpty());
		// With the microphone's bytes in the file the recorder was given, the voice is sent.
		holdUntilRecording(talk);
		// The bytes are written while the button is still held, to the path RecorderManager gave
		// its recorder, so the file is non-empty on release.
		File recorded = write(new File(RecorderManager.getInstance(chat).getPath()), amr());
		touch(talk, MotionEvent.ACTION_UP, 10);
		AVIMAudioMessage sent = (AVIMAudioMessage) toPatient.get(0);
		// The audio message text is the file name, then '↑', then the duration mark the app
		// computes, here 1".
		assertEquals(recorded.getName() + "↑1\"", sent.getText());
		// Downloading the uploaded file returns the recorded bytes unchanged.
		assertArrayEquals(amr(), HttpController.download(sent.getFileUrl()));
		assertEquals(Arrays.asList(sent), shown(chat));
	}

	@Test
	public void aReceivedVoiceIsFetchedAndPlaysOnATap() throws Exception {
		// The file name carries the patient id, which is new for each test, so recordings from
		// different tests never share a name.
		File recording = write(new File(app.getCacheDir(), patient + ".amr"), amr());
		AVIMAudioMessage voice = new AVIMAudioMessage(recording.getPath());
		// The text follows the format the app itself sends: the file name, '↑', then the duration.
		voice.setText(recording.getName() + "↑2\"");
		whileDoctorOffline(app, () -> fromPatient(voice));
		ChatActivity chat = openChat();
		// On receipt the file is copied into DataManager's voice folder under the same name; the
		// loop waits until the copy is at least as long as the original.
		File local = new File(DataManager.getInstance().getVoicePath(), recording.getName());
		for (int i = 0; i < 200 && local.length() < recording.length(); i++)
			waitABit(); // fetched from the service over HTTP
		assertArrayEquals(amr(), Files.readAllBytes(local.toPath()));

		View voiceView = lastRow(chat).findViewById(R.id.ll_radiocontent);
		voiceView.performClick();
		Drawable icon = voiceView.findViewById(R.id.anim_voice).getBackground();
		// The tap starts the row's voice animation before playback is confirmed.
		assertTrue(((AnimationDrawable) icon.getCurrent()).isRunning());
		// The player field is private, so reflection reaches the SoundPool inside
		// MusicPlayerManager to obtain its shadow.
		Field player = MusicPlayerManager.class.getDeclaredField("player");
		player.setAccessible(true);
		ShadowSoundPool pool = shadowOf((SoundPool) player.get(MusicPlayerManager.getInstance()));
		// The sound plays only after its load callback, so the test reports the path as loaded
		// before checking that it was played.
		pool.notifyPathLoaded(local.getPath(), true);
		assertTrue(pool.wasPathPlayed(local.getPath()));
	}

	@Test
	public void picturesChosenInThePickerReachThePatient() throws Exception {
		ChatActivity chat = openChat();
		// photobook_tv opens the picture picker with the patient id and the conversation id as
		// extras.
		chat.findViewById(R.id.photobook_tv).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(PicShowActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(patient, pick.getStringExtra("name"));
		assertEquals(cid, pick.getStringExtra("conversationId"));
		// the picker copies the chosen pictures into the picture folder and comes back by its action
		String pics = DataManager.getInstance().getPicPath();
		// The names carry a prefix and the patient id, so files left by other tests never match.
		File[] chosen = { write(new File(pics, "a" + patient + ".png"), new byte[] { 1, 2, 3 }),
				write(new File(pics, "b" + patient + ".png"), new byte[] { 4, 5 }) };
		// The picker replies with a DOCTOR_CHAT_ACTION intent holding a comma-separated path list,
		// trailing comma included, and flags that bring the existing chat back to the top.
		Intent back = new Intent("DOCTOR_CHAT_ACTION").putExtra("SEND_PIC_LIST", true)
				.putExtra("sendpiclist", chosen[0].getPath() + "," + chosen[1].getPath() + ",")
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The manifest must resolve this action to ChatActivity for the picker's reply to reach
		// the chat.
		assertEquals(ChatActivity.class.getName(), app.getPackageManager().resolveActivity(back, 0).activityInfo.name);
		// Delivering the intent between pause and resume is the lifecycle order in which a
		// single-top activity receives onNewIntent.
		controller.pause().newIntent(back).resume();
		idle();

		// Each picture becomes its own image message, in the order the list gives.
		assertEquals(2, toPatient.size());
		for (int i = 0; i < 2; i++) {
			AVIMImageMessage sent = (AVIMImageMessage) toPatient.get(i);
			assertEquals(chosen[i].getName(), sent.getText());
			assertArrayEquals(Files.readAllBytes(chosen[i].toPath()), HttpController.download(sent.getFileUrl()));
			// the upload's progress was shown on the picture's own row, and hidden when done
			TextView progress = (TextView) chat.findViewById(R.id.chatListView).findViewWithTag(chosen[i].getPath() + i + "_pbtv");
			assertEquals("0%", progress.getText().toString());
			assertEquals(View.INVISIBLE, progress.getVisibility());
		}
		// The list shows exactly the messages that reached the patient, in the same order.
		assertEquals(toPatient, shown(chat));
	}

	@Test
	public void aRecordedVideoReachesThePatient() throws Exception {
		ChatActivity chat = openChat();
		chat.findViewById(R.id.video_tv).performClick();
		// The video screen is started for a result, with the patient id as personid.
		Intent record = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(VideoRecorderActivity.class.getName(), record.getComponent().getClassName());
		assertEquals(patient, record.getStringExtra("personid"));
		// The camera and recorder are the host's and record nothing: the clip is put where the recorder writes.
		File clip = write(new File(DataManager.getInstance().getVideoPath(), patient + ".mp4"), new byte[2048]);
		// The result is delivered between pause and resume, the order in which Android returns a
		// result to an activity.
		controller.pause();
		shadowOf(chat).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("videopath", clip.getPath()));
		controller.resume();
		idle();
		AVIMVideoMessage sent = (AVIMVideoMessage) toPatient.get(0);
		assertEquals(clip.getName(), sent.getText());
		// Only the length is compared, because the clip is all zero bytes.
		assertEquals(2048, HttpController.download(sent.getFileUrl()).length);
		assertEquals(Arrays.asList(sent), shown(chat));
	}

	@Test
	public void receivedPicturesAndVideosOpenFullScreen() throws Exception {
		ChatActivity chat = openChat();
		AVIMImageMessage image = new AVIMImageMessage(write(new File(app.getCacheDir(), "p" + patient + ".png"),
				new byte[] { 7, 8, 9 }).getPath());
		image.setText("p" + patient + ".png");
		fromPatient(image);
		File local = new File(DataManager.getInstance().getPicPath(), image.getText());
		// Polls until the local copy holds all three bytes of the picture.
		for (int i = 0; i < 200 && local.length() < 3; i++)
			waitABit(); // the row fetches the picture into the picture folder
		View picture = lastRow(chat).findViewById(R.id.iv_chatcontent);
		picture.performClick();
		Intent preview = shadowOf(chat).getNextStartedActivity();
		assertEquals(SimplePreviewActivity.class.getName(), preview.getComponent().getClassName());
		// With the local copy present, the preview opens from its path and is marked fromlocal.
		assertEquals("fromlocal", preview.getStringExtra("from"));
		assertEquals(local.getPath(), preview.getStringExtra("bitmapkey"));
		local.delete(); // without the local copy the preview loads the message's file from the service
		picture.performClick();
		assertEquals("fromserver", shadowOf(chat).getNextStartedActivity().getStringExtra("from"));
		// The tapped message is left on the application as its temp message for the fromserver
		// case.
		assertEquals(image, app.getTempMSG());

		AVIMVideoMessage video = new AVIMVideoMessage(write(new File(app.getCacheDir(), "v" + patient + ".mp4"),
				new byte[] { 1, 2 }).getPath());
		video.setText("v" + patient + ".mp4");
		fromPatient(video);
		for (int i = 0; i < 200 && shown(chat).size() < 2; i++)
			waitABit(); // the clip is written to the video folder before the row is added
		lastRow(chat).findViewById(R.id.video_chatcontent).performClick();
		Intent play = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		File localClip = new File(DataManager.getInstance().getVideoPath(), video.getText());
		// Playback goes to an external viewer through ACTION_VIEW on a file URI of the copy in the
		// video folder, typed video/mp4.
		assertEquals("file://" + localClip.getPath(), play.getDataString());
		assertEquals("video/mp4", play.getType());
	}

	@Test
	public void historyComesOldestFirstAndOlderPagesOnPull() throws Exception {
		List<String> all = new ArrayList<String>();
		for (int i = 1; i <= 12; i++)
			all.add(String.valueOf(i));
		whileDoctorOffline(app, () -> all.forEach(text -> fromPatient(text(text))));
		ChatActivity chat = openChat();
		// Twelve messages and a page of ten leave the oldest two off the first screen, and the
		// page is shown oldest first.
		assertEquals(all.subList(2, 12), texts(shown(chat))); // a page of 10

		ListView list = (ListView) chat.findViewById(R.id.chatListView);
		TextView note = (TextView) chat.findViewById(R.id.notify_history_msg_num_tv);
		// Pulling at the top loads the next older page, which holds only the remaining two, so the
		// note reports 2 and all twelve are shown.
		pull(list);
		assertEquals(all, texts(shown(chat)));
		assertEquals("获取2条历史消息", note.getText().toString());
		// A second pull finds nothing older, and the note says so.
		pull(list);
		assertEquals("暂时没有历史消息", note.getText().toString());
	}

	@Test
	public void theLinksOutOfAChatStartTheirScreensByTheManifestActions() throws Exception {
		// health-education content the doctor sent from the content screens
		AVIMImageMessage content = new AVIMImageMessage(write(new File(app.getCacheDir(), "k" + patient + ".png"),
				new byte[] { 1 }).getPath());
		content.setText("k" + patient + ".png");
		// The attributes are built as the doctor would send them: toward the patient, from the
		// doctor.
		Map<String, Object> attrs = names(patient + "↓▲张三", DOCTOR + "↓▲王医生");
		// The imagetype value marks the image as shared content; khbId and khbTitle give the row
		// its link target and its title.
		attrs.put("imagetype", "康护帮内容");
		attrs.put("khbId", "k42");
		attrs.put("khbTitle", "术后护理");
		content.setAttrs(attrs);
		// It is sent from the doctor's own client before the chat opens, so its row comes from
		// history.
		AVIMClient.getInstance(DOCTOR).getConversation(cid).sendMessage(content, IGNORE);
		ChatActivity chat = openChat();
		assertEquals("术后护理", ((TextView) lastRow(chat).findViewById(R.id.title_tv)).getText().toString());

		lastRow(chat).findViewById(R.id.htmlcontent_view_ll).performClick();
		// Each link is checked by its action, the personid extra and the activity the manifest
		// resolves the action to.
		assertEquals("k42", startedFor(chat, "DOCTOR_START_CONTENTEDITACTIVITY_TEST", "htmlcontent.HtmlContentEditActivityTest")
				.getStringExtra("id"));
		chat.findViewById(R.id.htmlcontent_menu_tv).performClick();
		startedFor(chat, "DOCTOR_START_CONTENTMENUACTIVITY", "htmlcontent.HtmlIndexListActivity");
		chat.findViewById(R.id.patient_info_iv).performClick();
		startedFor(chat, "DOCTOR_LOOK_PATIENT_INFO", "patient.information.PatientInfoActivity");
	}

	/** MessageFragment's lookup: the last conversation with both members, else a new one. */
	static String conversationAsTheMessageTabFindsIt(AppApplication app, String peer) {
		Lookup lookup = new Lookup();
		ConversationController.getInstance().getConversationId(app, peer, lookup);
		idle();
		if (lookup.id == null)
			ConversationController.getInstance().createConversation(app, peer, lookup);
		idle();
		return lookup.id;
	}

	/**
	 * One object serves both delegate interfaces, so the lookup and create results land in the
	 * same field.
	 */
	static class Lookup implements GetConversationIdDelegator, CreateConversationDelegator {
		String id;

		public void onGetConversationSuc(List<AVIMConversation> list) {
			// An empty result sets null, which is what triggers creation; with several matches,
			// the last one in the list is taken.
			id = list.isEmpty() ? null : list.get(list.size() - 1).getConversationId();
		}

		public void onCreateConversationSuc(AVIMConversation conversation) {
			id = conversation.getConversationId();
		}

		/**
		 * Failures are ignored and leave id unchanged.
		 */
		public void onGetConversationFai() {}
		public void onCreateConversationFai() {}
	}

	private ChatActivity openChat() {
		// These are the extras the message tab passes: the patient id as toname, the display name,
		// and the conversation id.
		Intent intent = new Intent(app, ChatActivity.class).putExtra("toname", patient).putExtra("tonickname", "张三")
				.putExtra("conversationId", cid);
		// setup runs create, start and resume; the controller is kept for later lifecycle steps.
		controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		idle();
		return controller.get();
	}

	/** Others write while the doctor's app is closed: what they send is only in the service's history. */
	static void whileDoctorOffline(AppApplication app, Runnable others) {
		// The doctor's client is closed, the others' sends run, then the application's own
		// reconnection reopens the client, and idle lets the history load.
		AVIMClient.getInstance(DOCTOR).close(NO_REPLY);
		others.run();
		app.reConnection(DOCTOR);
		idle();
	}

	/**
	 * These callbacks discard their results; the tests check outcomes through the list and
	 * toPatient instead.
	 */
	static final AVIMClientCallback NO_REPLY = new AVIMClientCallback() {
		public void done(AVIMClient client, AVException e) {}
	};
	static final AVIMConversationCallback IGNORE = new AVIMConversationCallback() {
		public void done(AVException e) {}
	};

	private void fromPatient(AVIMTypedMessage msg) {
		// From the patient's side the attributes are swapped: toNickName is the doctor and
		// myNickName the patient.
		Map<String, Object> attrs = names(DOCTOR + "↓▲王医生", patient + "↓▲张三");
		// Text and file messages set attributes through separate subclasses, so the type picks the
		// cast, and anything other than text is treated as a file message.
		if (msg instanceof AVIMTextMessage)
			((AVIMTextMessage) msg).setAttrs(attrs);
		else
			((AVIMFileMessage) msg).setAttrs(attrs);
		AVIMClient.getInstance(patient).getConversation(cid).sendMessage(msg, IGNORE);
		idle();
	}

	private static AVIMTextMessage text(String text) {
		AVIMTextMessage msg = new AVIMTextMessage();
		msg.setText(text);
		return msg;
	}

	static Map<String, Object> names(String to, String me) {
		Map<String, Object> attrs = new HashMap<String, Object>();
		attrs.put("toNickName", to);
		attrs.put("myNickName", me);
		return attrs;
	}

	private static List<AVIMTypedMessage> shown(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chatListView);
		List<AVIMTypedMessage> shown = new ArrayList<AVIMTypedMessage>();
		// Header rows are skipped, so only the adapter's message items are collected.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
			shown.add((AVIMTypedMessage) list.getAdapter().getItem(i));
		return shown;
	}

	private static List<String> texts(List<AVIMTypedMessage> messages) {
		List<String> texts = new ArrayList<String>();
		for (AVIMTypedMessage msg : messages)
			texts.add(((AVIMTextMessage) msg).getText());
		return texts;
	}

	/** The bottom row on screen, once the list has laid out what it holds. */
	static View lastRow(Activity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chatListView);
		// Selecting the last item scrolls it into view as a laid-out child, so the bottom child is
		// the last row.
		list.setSelection(list.getCount() - 1);
		idle();
		return list.getChildAt(list.getChildCount() - 1);
	}

	/** The user scrolls to the top and drags the list down. */
	private static void pull(ListView list) {
		// A large negative scroll reaches the top however long the list is.
		list.scrollListBy(-100000);
		idle();
		// Down at y 10, then move and up at y 600, make a 590-pixel downward drag.
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 600);
		touch(list, MotionEvent.ACTION_UP, 600);
	}

	private static void holdUntilRecording(View talk) throws InterruptedException {
		touch(talk, MotionEvent.ACTION_DOWN, 10);
		// Polls up to 200 times for a showing AudioRecorderDialog, which shows that recording has
		// started.
		boolean recording = false;
		for (int i = 0; i < 200 && !recording; i++, waitABit()) // recording starts 300 ms after the press
			for (Dialog dialog : ShadowDialog.getShownDialogs())
				recording |= dialog instanceof AudioRecorderDialog && dialog.isShowing();
		assertTrue(recording);
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// A single-point event at x 10, with the down time equal to the event time.
		MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
		view.dispatchTouchEvent(event);
		// Recycling returns the event to its pool once dispatch is done.
		event.recycle();
		idle();
	}

	private Intent startedFor(ChatActivity chat, String action, String screen) {
		Intent started = shadowOf(chat).getNextStartedActivity();
		assertEquals(action, started.getAction());
		assertEquals(patient, started.getStringExtra("personid"));
		// The manifest must resolve the action to that screen in the com.gu.doctorclient package.
		assertEquals("com.gu.doctorclient." + screen, app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
		return started;
	}

	/** An AMR-NB header and ten 20 ms frames, as the recorder writes them. */
	private static byte[] amr() {
		// Six header bytes plus ten 32-byte frames make 6 + 320 = 326 bytes.
		byte[] amr = new byte[6 + 10 * 32];
		System.arraycopy("#!AMR\n".getBytes(), 0, amr, 0, 6);
		for (int i = 6; i < amr.length; i += 32)
			amr[i] = 0x3c;
		return amr;
	}

	static File write(File file, byte[] bytes) throws IOException {
		// Parent folders are created first, because the picture, voice and video folders may not
		// exist yet.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return file;
	}

	private static void waitABit() throws InterruptedException {
		// 20 ms of real time lets background threads progress, then idle runs whatever they posted
		// to the main looper.
		Thread.sleep(20);
		idle();
	}
}
