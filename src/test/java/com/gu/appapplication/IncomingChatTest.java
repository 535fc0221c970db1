package com.gu.appapplication;

import static com.gu.Ui.await;
import static com.gu.Ui.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.gu.AppTestRunner;
import org.robolectric.RuntimeEnvironment;


import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.gu.appapplication.data.DataBaseUtil;
import com.gu.appapplication.data.DataManager;
import com.gu.appapplication.data.MessageTabListItemData;
import com.gu.appapplication.data.UserMessageQueue;

/**
 * The doctor's background IM session: messages that a patient's client sends through the IM
 * stand-in reach AppApplication's handler and the screens.
 */
@RunWith(AppTestRunner.class)
public class IncomingChatTest {
	private static final String DOCTOR = "1001";
	private AppApplication app;
	/**
	 * Every message handed to the delegate set in startLoggedIn, in arrival order; tests compare
	 * it with what they sent.
	 */
	private final List<AVIMTypedMessage> delivered = new ArrayList<AVIMTypedMessage>();
	private String patient;
	private AVIMConversation fromPatient;

	@Before
	public void startLoggedIn() {
		app = (AppApplication) RuntimeEnvironment.getApplication();
		// Cookie and client type are stored before the onCreate call below, so the restart sees a
		// logged-in doctor whose id, 1001, sits in the cookie.
		DataManager.getInstance().saveCookieStr(app, "_bkmy_m_l_u_=token$" + DOCTOR + "$2");
		DataManager.getInstance().saveClientType(app, "D");
		app.onCreate(); // the process starting again, now with a stored cookie
		app.setMessageDelegate(new AppApplication.MessageDelegate() {
			public void notifyRcvMsg(AVIMTypedMessage msg) {
				delivered.add(msg);
			}
		});
		// The stand-in service and DataManager live as long as the JVM: each test talks to a new patient.
		patient = String.valueOf(System.nanoTime());
		// The open callback ignores errors; the conversation below is created with both the
		// patient and the doctor as members.
		AVIMClient patientClient = AVIMClient.getInstance(patient);
		patientClient.open(new AVIMClientCallback() {
			public void done(AVIMClient client, AVException e) {
			}
		});
		patientClient.createConversation(Arrays.asList(patient, DOCTOR), new HashMap<String, Object>(),
				new AVIMConversationCreatedCallback() {
					public void done(AVIMConversation conversation, AVException e) {
						// Kept so that the tests and send() post into this conversation as the
						// patient.
						fromPatient = conversation;
					}
				});
		// Lets pending main-thread work run, so fromPatient is expected to be set before a test
		// begins.
		idle();
	}

	@Test
	public void textPictureAndVoiceFromAPatientReachTheDoctor() throws Exception {
		AVIMTextMessage text = new AVIMTextMessage();
		text.setText("医生您好");
		send(text);
		// The text is the only delivered message, and the row shows the nickname after the
		// separator in myNickName ("张三") with one unread message.
		assertEquals(Arrays.asList(text), delivered);
		MessageTabListItemData row = conversationRow();
		assertEquals("张三", row.getNickName());
		assertEquals("1", row.getMsgnewnum());

		AVIMImageMessage picture = new AVIMImageMessage(file("x.jpg").getPath());
		picture.setText("x.jpg");
		send(picture);
		assertEquals(picture, delivered.get(1));
		// A further message from the same patient raises the unread count on the same row, from 1
		// to 2.
		assertEquals("2", conversationRow().getMsgnewnum());

		AVIMAudioMessage voice = new AVIMAudioMessage(file("v.amr").getPath());
		// Voice text is the file name, '↑', then a duration; without the duration the message is
		// dropped, as the next test shows.
		voice.setText("v.amr↑3\"");
		send(voice);
		await(() -> delivered.size() >= 3); // the voice file is written on a thread first
		assertEquals(voice, delivered.get(2));
		assertTrue(new File(DataManager.getInstance().getVoicePath(), "v.amr").exists());
		// queued for the chat screen in arrival order
		UserMessageQueue queue = DataManager.getInstance().getUserMessageQueue(patient);
		assertEquals(text, queue.poll());
		assertEquals(picture, queue.poll());
		assertEquals(voice, queue.poll());
	}

	@Test
	public void illegalMessagesAreDropped() throws Exception {
		AVIMTextMessage noNames = new AVIMTextMessage();
		noNames.setText("hi");
		// No toNickName or myNickName attributes at all.
		fromPatient.sendMessage(noNames, ignore());
		AVIMTextMessage noSeparator = new AVIMTextMessage();
		noSeparator.setText("hi");
		// Names are given, but the doctor's lacks the '↓▲' separator between id and nickname.
		noSeparator.setAttrs(names(DOCTOR + "王医生", patient + "↓▲张三"));
		fromPatient.sendMessage(noSeparator, ignore());
		AVIMAudioMessage noDuration = new AVIMAudioMessage(file("a.amr").getPath());
		noDuration.setText("a.amr");
		send(noDuration);
		AVIMImageMessage noName = new AVIMImageMessage(file("b.jpg").getPath());
		// A picture whose text, the file name, is never set.
		send(noName);
		idle();
		assertTrue(delivered.isEmpty());
		// After all four sends, nothing was delivered and no message queue exists for this
		// patient.
		assertFalse(DataManager.getInstance().hasUserMessageQueue(patient));
	}

	@Test
	public void ownMessagesAreIgnoredUnlessTheServerSentThem() {
		// The doctor's own side of the same conversation, used to send as the doctor.
		AVIMConversation fromDoctor = AVIMClient.getInstance(DOCTOR).getConversation(fromPatient.getConversationId());
		AVIMTextMessage own = new AVIMTextMessage();
		own.setText("from my other phone");
		own.setAttrs(names(patient + "↓▲张三", DOCTOR + "↓▲王医生"));
		fromDoctor.sendMessage(own, ignore());
		idle();
		AVIMTextMessage server = new AVIMTextMessage();
		server.setText("您有新的订单");
		Map<String, Object> attrs = names(patient + "↓▲张三", DOCTOR + "↓▲王医生");
		attrs.put("FromServer", "1");
		server.setAttrs(attrs);
		fromDoctor.sendMessage(server, ignore());
		idle();

		// The handler is called directly with each message and the doctor's client; the empty list
		// at the next assertion shows the doctor's sends above delivered nothing.
		AppApplication.MsgHandler handler = app.new MsgHandler();
		AVIMClient doctor = AVIMClient.getInstance(DOCTOR);
		handler.onMessage(own, fromDoctor, doctor);
		assertTrue(delivered.isEmpty());
		// The same sender and names, with FromServer set to "1", is delivered.
		handler.onMessage(server, fromDoctor, doctor);
		assertEquals(Arrays.asList(server), delivered);
		// a message handed to a client that is not the logged-in doctor is not the doctor's
		handler.onMessage(server, fromDoctor, AVIMClient.getInstance(patient));
		assertEquals(1, delivered.size());
	}

	/**
	 * Sends as the patient with names addressed to the doctor; each message type has its own
	 * setAttrs, hence the casts, and anything neither text nor picture is treated as audio.
	 */
	private void send(AVIMTypedMessage msg) {
		Map<String, Object> attrs = names(DOCTOR + "↓▲王医生", patient + "↓▲张三");
		if (msg instanceof AVIMTextMessage) {
			((AVIMTextMessage) msg).setAttrs(attrs);
		} else if (msg instanceof AVIMImageMessage) {
			((AVIMImageMessage) msg).setAttrs(attrs);
		} else {
			((AVIMAudioMessage) msg).setAttrs(attrs);
		}
		fromPatient.sendMessage(msg, ignore());
		idle();
	}

	/**
	 * Each value is a user id, '↓▲', then a nickname, e.g. "1001↓▲王医生".
	 */
	private static Map<String, Object> names(String to, String me) {
		Map<String, Object> attrs = new HashMap<String, Object>();
		attrs.put("toNickName", to);
		attrs.put("myNickName", me);
		return attrs;
	}

	/**
	 * Reads the doctor's conversation rows from the database and returns the row of this test's
	 * patient, failing if there is none.
	 */
	private MessageTabListItemData conversationRow() {
		List<MessageTabListItemData> rows = new ArrayList<MessageTabListItemData>();
		DataBaseUtil.queryConversation(app, DOCTOR, rows);
		for (MessageTabListItemData row : rows) {
			if (row.getName().equals(patient))
				return row;
		}
		throw new AssertionError("no conversation row for " + patient);
	}

	/**
	 * A three-byte file in the app's cache directory, attached to picture and voice messages; a
	 * repeated name overwrites it.
	 */
	private File file(String name) throws IOException {
		File f = new File(app.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		return f;
	}

	/**
	 * A send callback that ignores the result, errors included.
	 */
	private static AVIMConversationCallback ignore() {
		return new AVIMConversationCallback() {
			public void done(AVException e) {
			}
		};
	}
}
