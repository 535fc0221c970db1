package com.gu.doctorclient.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.google.gson.JsonObject;
import com.gu.AppTestRunner;
import com.gu.Session;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.doctorclient.R;
import com.gu.doctorclient.completeinfo.GoToCompleteDocInfoActivity;
import com.gu.doctorclient.firstloading.CheckInfoResultActivity;
import com.gu.doctorclient.main.MainActivity;
import com.gu.doctorclient.tab.me.MeFragment;
import com.gu.Ui;

import backend.Backend;

/** Logging in, on the login screen the splash opens for a logged-out user; logging out. */
@RunWith(AppTestRunner.class)
public class LoginTest {
	private AppApplication app;

	@Before
	public void start() throws Exception {
		Backend.start();
		app = (AppApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void logInAsADoctorWithAMistakeOnTheWay() throws Exception {
		Activity login = Ui.start(new Intent(app, LoginActivity.class));
		logIn(login, "", "doctor123");
		assertEquals("请填写用户名", ShadowToast.getTextOfLatestToast());
		logIn(login, "13800000001", "");
		assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
		// A wrong password starts no activity, so logIn returns null.
		assertNull(logIn(login, "13800000001", "doctor12"));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast()); // the service's message
		assertEquals("", DataManager.getInstance().getCookieStr(app));

		Intent next = logIn(login, "13800000001", "doctor123");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Session.DOCTOR, DataManager.getInstance().getCookieId(app));
		// Polled rather than asserted at once, because the nickname may be stored after the next
		// screen has been started.
		Ui.await(() -> Session.DOCTOR_NICKNAME.equals(DataManager.getInstance().getNickName(app)));
	}

	@Test
	public void anAccountNotYetCertifiedIsSentByItsReview() throws Exception {
		// The argument selects the review state. 0 routes to completing the profile, and 2 routes
		// to the check result screen with "2" as its result extra.
		JsonObject account = Session.newAccount(0);
		Activity login = Ui.start(new Intent(app, LoginActivity.class));
		Intent next = logIn(login, account.get("account").getAsString(), "pass1234");
		assertEquals(GoToCompleteDocInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(account.get("uid").getAsString(), DataManager.getInstance().getCookieId(app));

		JsonObject refused = Session.newAccount(2);
		next = logIn(Ui.start(new Intent(app, LoginActivity.class)), refused.get("account").getAsString(), "pass1234");
		assertEquals(CheckInfoResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("result"));
	}

	@Test
	public void logOutFromTheMeTabAfterTheServiceEndedTheSession() throws Exception {
		Session.doctorLoggedIn();
		MainActivity main = (MainActivity) Ui.start(new Intent(app, MainActivity.class));
		// Replacing the account's token on the backend makes the app's current session stale, as
		// if the doctor had signed in elsewhere.
		Backend.start().findAccount("uid", Session.DOCTOR).addProperty("token", "another-phone"); // logged in elsewhere
		// The Me page is found by type among the pager's fragments. If none is a MeFragment,
		// loggedOut is never called and only the cookie check below runs.
		for (Fragment page : main.getSupportFragmentManager().getFragments())
			if (page instanceof MeFragment)
				loggedOut(main, page.getView().findViewById(R.id.logout_rl)::performClick);
		assertEquals("", DataManager.getInstance().getCookieStr(app));
	}

	@Test
	public void theForcedUpdateOffersToLogOut() throws Exception {
		Session.doctorLoggedIn();
		JsonObject version = Backend.start().data.getAsJsonObject("appVersions").getAsJsonObject("android");
		version.addProperty("minVersion", "9.9"); // this build (1.0) is below the lowest the service still serves
		// try/finally puts the minimum back so other tests using the same backend data are not
		// forced to update.
		try {
			MainActivity main = (MainActivity) Ui.start(new Intent(app, MainActivity.class));
			// Waits for a dialog that holds the logout button, since the version check answers
			// after the screen has started.
			Ui.await(() -> ShadowDialog.getLatestDialog() != null
					&& ShadowDialog.getLatestDialog().findViewById(R.id.download_must_logout_tv) != null);
			loggedOut(main, ShadowDialog.getLatestDialog().findViewById(R.id.download_must_logout_tv)::performClick);
		} finally {
			version.addProperty("minVersion", "1.0");
		}
	}

	/** The tap ends the session on the service, closes the IM client and goes back to logging in. */
	private void loggedOut(Activity main, Runnable tap) throws Exception {
		// The cookie is captured before the tap so the service can be asked afterwards whether
		// that old session still works.
		String cookie = DataManager.getInstance().getCookieStr(app);
		assertTrue(imOpen());
		// Clearing the queued starts ensures that the activity read below was started by this tap.
		shadowOf(app).clearNextStartedActivities();
		tap.run();
		Ui.await(main::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", DataManager.getInstance().getCookieStr(app));
		// The old cookie must get a null answer from the role check, showing the session was ended
		// on the service and not only on the device.
		assertNull(HttpController.getCheckStatus(app, "https://app.doctorclient.example/my/role", cookie));
		assertFalse(imOpen());
	}

	/** Whether the IM service holds the doctor's client open (messages reach only open clients). */
	private static boolean imOpen() throws Exception {
		// The private field "open" is read directly because the test needs the client's open state
		// itself.
		Field open = AVIMClient.class.getDeclaredField("open");
		open.setAccessible(true);
		return open.getBoolean(AVIMClient.getInstance(Session.DOCTOR));
	}

	/** Types the number and password, taps log in and waits for its answer; returns the screen it opens, if any. */
	public static Intent logIn(Activity login, String tel, String password) throws Exception {
		((EditText) login.findViewById(R.id.ed1)).setText(tel);
		((EditText) login.findViewById(R.id.ed2)).setText(password);
		// The toast count is taken first so that only a toast raised by this tap ends the wait on
		// failure. On success the screen finishes instead.
		int toasts = ShadowToast.shownToastCount();
		login.findViewById(R.id.loginbtn_tv).performClick();
		Ui.await(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
		// getNextStartedActivity removes the queued intent and gives null when nothing was
		// started, which is how a failed login shows.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
