package com.gu.doctorclient.tab.message;

import static com.gu.Ui.await;
import static com.gu.Ui.text;
import static com.gu.Ui.idle;
import static com.gu.doctorclient.main.MainScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import android.app.*;
import android.content.*;
import android.view.View;
import android.widget.*;

import com.google.gson.*;
import com.gu.*;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.data.DataManager;
import com.gu.chatproject.activity.ChatActivity;
import com.gu.doctorclient.R;
import com.gu.doctorclient.main.MainActivity;
import com.gu.doctorclient.tab.addresslist.KanghuBangServiceActivity;

import backend.Backend;

/**
 * The message tab of the main screen: the conversations, the scan requests behind the 扫码消息 row, the channel
 * rows, and the notifications raised while no screen shows the messages. Patients are new each test; the app's
 * database outlives a test, so the rows of this test are the newest ones.
 */
@RunWith(AppTestRunner.class)
public class MessageTabTest {
	private AppApplication app;

	@Before
	public void logIn() throws Exception {
		DataManager.getInstance().clearData(RuntimeEnvironment.getApplication()); // a new process: no rows in memory
		app = Session.doctorLoggedIn();
	}

	@Test
	public void conversationsShowNewestFirstWithTheirUnreadCounts() throws Exception {
		MainActivity main = start(app).get();
		Patient first = new Patient("甲"), second = new Patient("乙");
		first.says("第一句");
		first.says("第二句");
		second.says("你好");
		assertEquals(Arrays.asList(Arrays.asList("乙", "你好", "1"), Arrays.asList("甲", "第二句", "2")),
				rows(main).subList(0, 2));
		first.says("[fac3]&}");
		assertEquals(Arrays.asList("甲", "[fac3]&}", "3"), rows(main).get(0));
	}

	@Test
	public void acceptingAScanRequestMakesThePatientAContact() throws Exception {
		MainActivity main = start(app).get();
		tap(main, "扫码消息");
		Intent intent = shadowOf(app).getNextStartedActivity();
		AcceptRequestAcitivity screen = Robolectric.buildActivity(AcceptRequestAcitivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv);
		await(() -> list.getChildCount() >= 2); // the seeded requests first, other tests' after them
		View accepted = list.getChildAt(0), asking = list.getChildAt(1);
		assertEquals("张三", text(accepted, R.id.user_name_tv));
		assertEquals(View.VISIBLE, accepted.findViewById(R.id.has_accept_tv).getVisibility());
		assertEquals("孙七", text(asking, R.id.user_name_tv));
		assertEquals(5, shownWidth((ImageView) asking.findViewById(R.id.user_img_iv))); // the patient's avatar

		list.getChildAt(1).findViewById(R.id.accept_tv).performClick();
		await(() -> list.getChildAt(1).findViewById(R.id.has_accept_tv).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.accept_tv).getVisibility());
		assertEquals(1, held("scanRequests", "patient", "2005").get("status").getAsInt());
		assertEquals("孙七", held("contacts", "id", "2005").get("displayName").getAsString());
		await(() -> row(main, "扫码消息").equals(Arrays.asList("扫码消息", "孙七扫码添加了您", "1")));
		tap(main, "扫码消息"); // the scan channel's row, updated: its tap opens the requests again
		assertEquals(intent.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void aChannelRowOpensItsServiceScreenAndIsRead() throws Exception {
		ActivityController<MainActivity> controller = start(app);
		MainActivity main = controller.get();
		int unread = badge(main);
		String channel = String.valueOf(System.nanoTime());
		push(channel, "D", "1");
		tap(main, "康复中心");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(KanghuBangServiceActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(channel, intent.getStringExtra("channelId"));
		assertEquals("康复中心", intent.getStringExtra("channelName"));
		controller.pause().resume(); // back from it
		idle();
		assertEquals("", row(main, "康复中心").get(2));
		assertEquals(unread, badge(main));
	}

	@Test
	public void notificationsRaisedWhileAwayGoWhenAScreenShowsTheMessages() throws Exception {
		Patient patient = new Patient("丙");
		patient.says("在吗"); // no screen yet
		assertNotNull(notification(111));
		ActivityController<MainActivity> controller = start(app);
		assertNull(notification(111));

		controller.pause(); // the doctor leaves the app
		patient.says("医生？");
		push(String.valueOf(System.nanoTime()), "D", "1");
		assertNotNull(notification(111));
		assertNotNull(notification(222));
		controller.resume();
		assertNull(notification(111));
		assertNull(notification(222));

		controller.pause();
		patient.says("还在吗");
		Intent open = shadowOf(notification(111).contentIntent).getSavedIntent(); // the doctor taps it
		open.setComponent(app.getPackageManager().resolveActivity(open, 0).getComponentInfo().getComponentName());
		Robolectric.buildActivity(ChatActivity.class, open).setup();
		assertNull(notification(111));
	}

	/** Taps the topmost conversation row with that nickname. */
	private static void tap(MainActivity main, String nickname) {
		ListView list = (ListView) main.findViewById(R.id.msg_tab_lv);
		int position = scrollTo(main, nickname);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
		idle();
	}

	private Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** The doctor's row of a collection the service holds, with that patient. */
	private static JsonObject held(String collection, String field, String patient) throws Exception {
		for (JsonElement e : Backend.start().data.getAsJsonArray(collection))
			if (e.getAsJsonObject().get(field).getAsString().equals(patient)
					&& e.getAsJsonObject().get("doctor").getAsString().equals(Session.DOCTOR))
				return e.getAsJsonObject();
		return null;
	}
}
