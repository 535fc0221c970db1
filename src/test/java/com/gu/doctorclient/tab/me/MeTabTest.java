/*
 * Drives the Me tab of the main screen under Robolectric with a doctor session made fresh before
 * each test. Each test starts MainActivity through start(app), turns to the Me tab with me() and
 * then reads or clicks views on that page. The header test blanks the stored nickname so the shown
 * name has to come from the service, and it waits on the nickname and the new-version badge
 * because both arrive later. The QR test reads the newest dialog, and the entries test clicks
 * every row and checks which screen it starts.
 */
package com.gu.doctorclient.tab.me;

import static com.gu.Ui.await;
import static com.gu.Ui.text;
import static com.gu.doctorclient.main.MainScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.*;
import android.widget.ImageView;

import com.gu.*;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.data.DataManager;
import com.gu.doctorclient.R;
import com.gu.doctorclient.forum.MyForumActivity;
import com.gu.doctorclient.main.MainActivity;
import com.gu.doctorclient.settings.*;

/** The Me tab of the main screen: its header, my QR code and the entries to my pages. */
@RunWith(AppTestRunner.class)
public class MeTabTest {
	/**
	 * Set anew by logIn before every test and passed both to start() and to DataManager.
	 */
	private AppApplication app;

	@Before
	public void logIn() throws Exception {
		app = Session.doctorLoggedIn();
	}

	@Test
	public void theHeaderShowsMyNameMyAvatarAndThatANewVersionIsOut() throws Exception {
		DataManager.getInstance().saveNickName(app, ""); // not known on this phone yet: asked of the service
		// Started only after the nickname is blanked, so the page cannot show a stored name.
		MainActivity main = start(app).get();
		// This badge sits on the tab bar button, outside the Me page, so the tab has not been
		// opened yet.
		View newVersion = main.findViewById(R.id.bottom_main_tab_me_layout).findViewById(R.id.hasnewversion_iv);
		await(() -> newVersion.getVisibility() == View.VISIBLE); // the version check has heard of 1.1
		View me = me(main);
		// The nickname fills in only after the service answers, so the test waits before its firm
		// assertions.
		await(() -> text(me, R.id.user_nickname_tv).equals("王医生"));
		assertEquals("王医生", text(me, R.id.user_nickname_tv));
		// The fetched name has to be written back to DataManager, not only shown.
		assertEquals("王医生", DataManager.getInstance().getNickName(app));
		// The same width of 6 is checked on the QR dialog's header picture in the next test.
		assertEquals(6, shownWidth((ImageView) me.findViewById(R.id.user_img_iv)));
		// The page's own badge is checked as well as the tab bar one found earlier.
		assertEquals(View.VISIBLE, me.findViewById(R.id.hasnewversion_iv).getVisibility());
	}

	@Test
	public void myQrCodeShowsTheServicesPictureUntilTouched() throws Exception {
		View me = me(start(app).get());
		me.findViewById(R.id.qcode_iv).performClick();
		// getLatestDialog gives the most recently created dialog, so it must be the one the click
		// opened.
		Dialog qr = ShadowDialog.getLatestDialog();
		assertEquals("王医生", text(qr.getWindow().getDecorView(), R.id.qcode_show_username_tv));
		assertEquals(116, shownWidth((ImageView) qr.findViewById(R.id.show_qcode_iv))); // made from the id: 29 modules of 4 px
		assertEquals(6, shownWidth((ImageView) qr.findViewById(R.id.user_header_iv)));
		// The touch goes to the first child of the dialog's content frame, which is the layout the
		// dialog shows.
		View content = ((ViewGroup) qr.findViewById(android.R.id.content)).getChildAt(0);
		// A bare ACTION_DOWN at (1, 1) is enough to close the dialog.
		content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertFalse(qr.isShowing());
	}

	@Test
	public void eachEntryStartsItsPage() throws Exception {
		View me = me(start(app).get());
		// Each row holds the clicked view id, the activity it must start and the extra that must
		// carry the doctor's id, or null when no extra is checked.
		Object[][] entries = { { R.id.introduction_tv, DoctorIntroductionActivity.class, "id" },
				{ R.id.my_forum_rl, MyForumActivity.class, "personid" },
				{ R.id.myvisitplan_rl, DoctorVisitingPlanChooseActivity.class, "doctorid" },
				{ R.id.myorder_rl, MyOrderActivity.class, null }, { R.id.myfinance_rl, MyFinanceActivity.class, null },
				{ R.id.myconfig_rl, SettingsActivity.class, null }, { R.id.mysettings_rl, MySettingsActivity.class, null } };
		for (Object[] entry : entries) {
			me.findViewById((Integer) entry[0]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// start caused by its own click.
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
			if (entry[2] != null) {
				assertEquals(Session.DOCTOR, started.getStringExtra((String) entry[2]));
			}
		}
	}

	/** Turns to the Me tab and gives its page. */
	private static View me(MainActivity main) {
		tab(main, R.id.bottom_main_tab_me_layout);
		// The tab is tapped first, and then the pager's object at position 2 is taken as the Me
		// page.
		return main.getViewPager().getObjectForPosition(2);
	}
}
