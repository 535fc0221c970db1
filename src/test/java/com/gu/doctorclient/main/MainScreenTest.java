package com.gu.doctorclient.main;

import static com.gu.Ui.await;
import static com.gu.Ui.text;
import static com.gu.Ui.idle;
import static com.gu.doctorclient.main.MainScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.google.gson.JsonObject;
import com.gu.*;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.data.DataManager;
import com.gu.doctorclient.R;
import com.gu.doctorclient.forum.ForumIndexActivity;
import com.gu.doctorclient.htmlcontent.HtmlIndexListActivity;
import com.gu.doctorclient.login.LoginActivity;
import com.gu.doctorclient.tab.me.DownloadApkActivity;

import backend.Backend;

/**
 * The main screen as the splash (or the login) starts it for a logged-in doctor: its tabs and unread badge, the
 * top-right menu, the version check and the 康护帮 pushes it subscribes to. The app's database outlives a test (its
 * helper is a singleton), so unread counts are compared with what was there before.
 */
@RunWith(AppTestRunner.class)
public class MainScreenTest {
	private AppApplication app;

	@Before
	public void logIn() throws Exception {
		DataManager.getInstance().clearData(RuntimeEnvironment.getApplication()); // a new process: no rows in memory
		// The returned application is used for starting screens and reading the activities they
		// start.
		app = Session.doctorLoggedIn();
	}

	@Test
	public void tabsSwitchPagesAndTheBadgeCountsWhatArrivesMeanwhile() throws Exception {
		MainActivity main = start(app).get();
		assertEquals("消息", title(main));
		tab(main, R.id.bottom_main_tab_address_layout);
		assertEquals(1, main.getViewPager().getCurrentItem());
		assertEquals("通讯录", title(main));
		tab(main, R.id.bottom_main_tab_me_layout);
		assertEquals(2, main.getViewPager().getCurrentItem());
		assertEquals("我", title(main));

		// The badge before the messages is the baseline, since unread rows from earlier tests can
		// remain in the database.
		int unread = badge(main);
		Patient patient = new Patient("张三");
		patient.says("医生您好");
		patient.says("在吗");
		// Both messages arrive while the Me page is shown, so the badge grows by exactly two
		// without the message page being visited.
		assertEquals(unread + 2, badge(main));
		tab(main, R.id.bottom_main_tab_message_layout);
		assertEquals(0, main.getViewPager().getCurrentItem());
		assertEquals("消息", title(main));
		// The newest conversation is on top, showing its last message and an unread count of two.
		assertEquals(Arrays.asList("张三", "在吗", "2"), rows(main).get(0));
	}

	@Test
	public void theMenuOpensTheForumTheTemplatesAndMyQrCode() throws Exception {
		MainActivity main = start(app).get();
		ListAdapter items = menu(main).getAdapter();
		assertEquals(Arrays.asList("快速提问", "康护模板", "二维码"), Arrays.asList(items.getItem(0), items.getItem(1), items.getItem(2)));
		// Tapping an item dismisses the popup, so each following tap calls menu() again to reopen
		// it.
		menu(main).performItemClick(null, 0, 0);
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		assertEquals(ForumIndexActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		menu(main).performItemClick(null, 1, 1);
		// The templates entry's intent is checked by the activity the package manager resolves it
		// to, not by an explicit component.
		Intent templates = shadowOf(app).getNextStartedActivity();
		assertEquals(HtmlIndexListActivity.class.getName(),
				app.getPackageManager().resolveActivity(templates, 0).activityInfo.name);

		menu(main).performItemClick(null, 2, 2);
		Dialog qr = ShadowDialog.getLatestDialog();
		assertTrue(qr.isShowing());
		assertEquals("王医生", text(qr.getWindow().getDecorView(), R.id.qcode_show_username_tv));
		assertEquals(116, shownWidth((ImageView) qr.findViewById(R.id.show_qcode_iv))); // the service's code of my id
		assertEquals(6, shownWidth((ImageView) qr.findViewById(R.id.user_header_iv))); // my avatar
	}

	@Test
	public void aNewerMinimumVersionForcesTheUpdateEvenWhenTheServiceIsOut() throws Exception {
		MainActivity main = start(app).get();
		View newVersion = main.findViewById(R.id.bottom_main_tab_me_layout).findViewById(R.id.hasnewversion_iv);
		// The version check answers in the background. The new-version dot on the Me tab appears
		// once the service has replied.
		await(() -> newVersion.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, newVersion.getVisibility()); // 1.1 is out, 1.0 will do
		// Only the optional update is offered here: no showing dialog carries the must-update
		// button.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(MainScreenTest::mustUpdate));

		JsonObject versions = Backend.start().data.getAsJsonObject("appVersions");
		JsonObject android = versions.getAsJsonObject("android");
		// Raising minVersion above the app's own 1.0 makes the next start show the forced update.
		android.addProperty("minVersion", "1.1");
		try {
			MainActivity old = start(app).get();
			Dialog must = mustUpdate();
			// The forced dialog cannot be cancelled, so only its buttons lead on.
			assertFalse(shadowOf(must).isCancelable());
			must.findViewById(R.id.download_must_uptate_tv).performClick();
			assertEquals(DownloadApkActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			// Choosing to download opens the download screen and finishes the old main screen.
			assertTrue(old.isFinishing());

			versions.remove("android"); // no answer: the minimum the app last heard of holds
			start(app);
			mustUpdate().findViewById(R.id.download_must_logout_tv).performClick();
			// The logout completes asynchronously, so the test waits until some activity is queued
			// before reading it.
			await(() -> shadowOf(app).peekNextStartedActivity() != null);
			assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			assertEquals("", DataManager.getInstance().getCookieStr(app));
		} finally {
			// The android object is restored and added back, because the removal above would
			// otherwise leave later tests with no version data.
			android.addProperty("minVersion", "1.0");
			versions.add("android", android);
		}
	}

	@Test
	public void aMinimumVersionWrittenWithThreePartsAsTheAppsOwnDoesNotForceTheUpdate() throws Exception {
		JsonObject android = Backend.start().data.getAsJsonObject("appVersions").getAsJsonObject("android");
		android.addProperty("minVersion", "1.0.0"); // the app is 1.0
		try {
			MainActivity main = start(app).get();
			View newVersion = main.findViewById(R.id.bottom_main_tab_me_layout).findViewById(R.id.hasnewversion_iv);
			await(() -> newVersion.getVisibility() == View.VISIBLE); // the service answered: 1.1 is out
			// 1.0.0 counts as equal to the app's 1.0, so no forced dialog shows even though the
			// optional-update dot does.
			assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(MainScreenTest::mustUpdate));
		} finally {
			android.addProperty("minVersion", "1.0");
		}
	}

	@Test
	public void aPushLandsInItsChannelsConversationOnce() throws Exception {
		MainActivity main = start(app).get();
		int unread = badge(main);
		// A fresh channel id gives a conversation that no other test has touched. push() builds
		// rcvtime from the channel plus the time argument.
		String channel = String.valueOf(System.nanoTime());
		push(channel, "D", "1");
		// The push opens a conversation named after the channel, showing the top title and one
		// unread.
		assertEquals(Arrays.asList("康复中心", "康复周刊", "1"), rows(main).get(0));
		assertEquals(unread + 1, badge(main));
		push(channel, "D", "1"); // the same push again
		push(channel, "P", "2"); // one for the patients' app
		// The repeat has the same rcvtime and is ignored, and the P push targets the patients'
		// app, so the count stays at 1.
		assertEquals("1", rows(main).get(0).get(2));
		push(channel, "S", "3"); // one for both apps
		// An S push also reaches this app, bringing the row to 2 and the badge to the baseline
		// plus 2.
		assertEquals("2", rows(main).get(0).get(2));
		assertEquals(unread + 2, badge(main));
	}

	private static String title(MainActivity main) {
		return ((TextView) main.findViewById(R.id.current_page_name_tv)).getText().toString();
	}

	private static ListView menu(MainActivity main) {
		main.findViewById(R.id.main_top_tool).performClick();
		idle();
		// The content view of the most recently shown popup window is the ListView holding the
		// menu items.
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The must-update dialog once shown, or null. */
	private static Dialog mustUpdate() throws InterruptedException {
		// After the wait, the first showing dialog that has the update button is returned.
		await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(MainScreenTest::mustUpdate));
		return ShadowDialog.getShownDialogs().stream().filter(MainScreenTest::mustUpdate).findFirst().orElse(null);
	}

	private static boolean mustUpdate(Dialog dialog) {
		// A dialog counts only while it is showing and holds download_must_uptate_tv, so dialogs
		// dismissed earlier are skipped.
		return dialog.isShowing() && dialog.findViewById(R.id.download_must_uptate_tv) != null;
	}
}
