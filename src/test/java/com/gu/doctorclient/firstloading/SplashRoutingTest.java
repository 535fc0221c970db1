/*
 * Drives the app's launcher entry through the splash screen under Robolectric and checks which
 * screen the splash hands over to. The outcome depends on the saved help flag, the stored session
 * and the review status the backend reports for the logged-in account. launch() is the shared
 * path: it starts the launcher intent, waits for the splash to finish, then takes the next started
 * intent from the application's shadow. Robolectric removes an intent from that queue when it is
 * read, so each call consumes one. The last test drives the lifecycle by hand to show that the
 * splash's timer only counts while the screen is in front.
 */
package com.gu.doctorclient.firstloading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.gson.JsonObject;
import com.gu.AppTestRunner;
import com.gu.Session;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.data.DataManager;
import com.gu.doctorclient.R;
import com.gu.doctorclient.completeinfo.CompleteDocInfoFirstActivity;
import com.gu.doctorclient.completeinfo.GoToCompleteDocInfoActivity;
import com.gu.doctorclient.help.HelpFragmentActivity;
import com.gu.doctorclient.login.LoginActivity;
import com.gu.doctorclient.main.MainActivity;
import com.gu.Ui;

import backend.Backend;

/** The splash screen's routing, the help pages of the first run, the review result screens. */
@RunWith(AppTestRunner.class)
public class SplashRoutingTest {
	/**
	 * The application both builds the launcher intent and, through its shadow, queues every
	 * activity started during a test.
	 */
	private AppApplication app;

	@Before
	public void start() throws Exception {
		Backend.start();
		app = (AppApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void theFirstRunShowsTheHelpPagesThenLogIn() throws Exception {
		// No help flag has been saved yet here (the second test saves one to skip this step), so
		// the splash routes to the help pages first.
		Intent next = launch();
		assertEquals(HelpFragmentActivity.class.getName(), next.getComponent().getClassName());
		FragmentActivity help = (FragmentActivity) Ui.start(next);
		assertFalse(page(help, "0").findViewById(R.id.left).isShown()); // no page before the first
		// Help pages are fragments tagged by their index as a string, so "0", "1" and "2"; the
		// right arrow moves from one to the next.
		page(help, "0").findViewById(R.id.right).performClick();
		page(help, "1").findViewById(R.id.left).performClick();
		View first = page(help, "0"); // back, the same page again
		// Going back keeps page "1" in the fragment manager and only hides it, which is why page
		// "0" reappears as the same fragment.
		assertTrue(help.getSupportFragmentManager().findFragmentByTag("1").isHidden());
		first.findViewById(R.id.right).performClick();
		page(help, "1").findViewById(R.id.right).performClick();
		// The third page has a start button in place of an arrow, and tapping it starts login.
		page(help, "2").findViewById(R.id.start_to_use_tv).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Having walked the help pages once, the next launch skips them and, with no session, goes
		// straight to login.
		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName()); // the next run, logged out
	}

	@Test
	public void aDoctorGoesToMainAndOthersByTheirReview() throws Exception {
		Session.doctorLoggedIn();
		// The flag is stored as the string "true"; with it set, the splash no longer routes to the
		// help pages.
		DataManager.getInstance().saveHelpShowFlag(app, "true");
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());

		JsonObject account = Session.newAccount(0);
		Session.loggedIn(account);
		assertEquals(GoToCompleteDocInfoActivity.class.getName(), launch().getComponent().getClassName());
		// the review goes on at the service while the app holds the session it logged in with
		int[] buttons = { R.id.arrow_back1, R.id.recomplete_tv, R.id.start_use_tv };
		// after[i] is the screen expected once buttons[i] is tapped for status i + 1, and null
		// means the result screen just closes. For example, status 2 taps recomplete_tv and
		// expects CompleteDocInfoFirstActivity.
		Class<?>[] after = { null, CompleteDocInfoFirstActivity.class, MainActivity.class };
		for (int role = 1; role <= 3; role++) {
			// Changing the property on the same object the session logged in with changes what the
			// next launch reads, so each round sees a new status.
			account.addProperty("status", role);
			Intent next = launch();
			assertEquals(CheckInfoResultActivity.class.getName(), next.getComponent().getClassName());
			// The status reaches the result screen as a string extra, so status 2 arrives as "2".
			assertEquals(String.valueOf(role), next.getStringExtra("result"));
			Activity result = Ui.start(next);
			result.findViewById(buttons[role - 1]).performClick();
			Intent started = shadowOf(app).getNextStartedActivity();
			// One equality checks both cases. For status 1 the screen must be finishing and start
			// nothing (true == true). For statuses 2 and 3 that conjunction must be false, and the
			// next line then names what started.
			assertEquals(after[role - 1] == null, result.isFinishing() && started == null);
			if (after[role - 1] != null)
				assertEquals(after[role - 1].getName(), started.getComponent().getClassName());
		}
		assertEquals("2", DataManager.getInstance().getStatusFromCookie(app)); // passed: a doctor from now on
	}

	@Test
	public void aSplashLeftBeforeItsThreeSecondsMovesOnOnlyAfterComingBack() throws Exception {
		// setup() runs create, start and resume, so the splash's three-second timer is already
		// running when it is stopped.
		ActivityController<FirstLoadingActivity> splash = Robolectric.buildActivity(FirstLoadingActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		splash.pause().stop(); // the user goes home at once
		// Sleeps past the three seconds in real time while stopped; Ui.idle then runs whatever
		// work the timer posted.
		Thread.sleep(3500);
		Ui.idle();
		// Nothing started and the splash is not finishing, so the timer did not move on while the
		// screen was stopped.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(splash.get().isFinishing());

		// Restarting and resuming the splash is what starts the count again.
		splash.restart().start().resume();
		Ui.await(splash.get()::isFinishing); // 3 s from coming back
		assertNotNull(shadowOf(app).getNextStartedActivity());
	}

	/** Starts the app as its launcher icon does; returns the intent of the screen the splash moves on to. */
	private Intent launch() throws Exception {
		Activity splash = Ui.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Ui.await(splash::isFinishing); // after its 3 s timer (and the review check)
		// Returns null if the splash finished without starting anything.
		return shadowOf(app).getNextStartedActivity();
	}

	private static View page(FragmentActivity help, String tag) {
		// Idling first applies the fragment transactions queued by the last click, so the lookup
		// sees the page it caused.
		Ui.idle();
		Fragment page = help.getSupportFragmentManager().findFragmentByTag(tag);
		// Asserting visibility, and not just presence, tells the shown page apart from hidden ones
		// still held by the manager.
		assertTrue(page.isVisible());
		return page.getView();
	}
}
