/*
 * Exercises the service settings screens for a doctor logged in before each test. Each list screen
 * is started and waited on until content_ll has rows, through loaded. A test then changes it by
 * touching switches or by opening a price editor for result, and leaves with the back arrow, which
 * saves and shows a toast. Finally it starts the screen again to check that the saved state comes
 * back. leave, flipBothSwitches, switchOffAndOn and editRow build on loaded, and editRow hands the
 * editor's result back to the list with receiveResult.
 */
package com.gu.doctorclient.settings;

import com.gu.Ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.gu.AppTestRunner;
import com.gu.Session;
import com.gu.doctorclient.R;
import com.leaking.slideswitch.SlideSwitch;

import backend.Backend;

/**
 * The settings menu, which the Me screen opens, and the screens it starts, all with no extras. The stand-in
 * service holds, for the doctor, two single-consultation (O) and two private-doctor (L) services, one of each
 * switched on; phone and video consultation, both on, with two entries each; three follow-up intervals.
 */
@RunWith(AppTestRunner.class)
public class ServiceSettingsTest {
	@Before
	public void logIn() throws Exception {
		// Each test begins with the doctor's session in place.
		Session.doctorLoggedIn();
	}

	@Test
	public void menuRowsOpenTheirScreens() throws Exception {
		Activity menu = Ui.start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
		assertOpens(menu, R.id.tel_setting_layout, TelSettingsActivity.class);
		assertOpens(menu, R.id.vedio_setting_layout, RdSettingsActivity.class);
		assertOpens(menu, R.id.suifang_setting_layout, ReportSettingsActivity.class);
		// assertOpens only checks the started intent, so the chat screen is started here to test
		// its own two rows.
		Activity chat = Ui.start(assertOpens(menu, R.id.chat_setting_layout, ChatSettingsActivity.class));
		assertOpens(chat, R.id.once_setting_layout, ChatOnceSettingsActivity.class);
		assertOpens(chat, R.id.private_doctor_setting_layout, ChatPrivateDoctorSettingsActivity.class);
		chat.findViewById(R.id.arrow_back).performClick();
		menu.findViewById(R.id.arrow_back).performClick();
		// Both back arrows finish their screens.
		assertTrue(chat.isFinishing() && menu.isFinishing());
	}

	@Test
	public void singleConsultationServicesAreSwitched() throws Exception {
		flipBothSwitches(ChatOnceSettingsActivity.class);
	}

	@Test
	public void aSwitchTheServiceRefusesIsNotReportedSaved() throws Exception {
		LinearLayout rows = loaded(ChatOnceSettingsActivity.class);
		// The first row's switch is flipped, so leaving has a change to save.
		Ui.touch(rows.getChildAt(0).findViewById(R.id.switcher), 0);
		// The account's token is changed in the backend after the screen has loaded, so the save
		// on leaving fails and the failure toast is expected instead of the success one.
		Backend.start().findAccount("uid", Session.DOCTOR).addProperty("token", "another-phone"); // logged in elsewhere
		leave(rows, "更新配置失败，请稍后重试");
	}

	@Test
	public void singleConsultationPriceIsSet() throws Exception {
		// Row -1 means the row whose service is switched on; 250 is the middle preset the arc
		// should show.
		editRow(ChatOnceSettingsActivity.class, -1, "250", false);
	}

	@Test
	public void priceEditorOpenedAtZeroIsLeftWithBack() throws Exception {
		LinearLayout rows = loaded(ChatOnceSettingsActivity.class);
		// The switched-on row is the one whose price layout is visible: row 0 if so, otherwise row
		// 1.
		int on = rows.getChildAt(0).findViewById(R.id.cost_modify_layout).getVisibility() == View.VISIBLE ? 0 : 1;
		rows.getChildAt(on).findViewById(R.id.cost_modify_layout).performClick();
		Activity edit = Ui.start(shadowOf((Activity) rows.getContext()).getNextStartedActivityForResult().intent);
		View confirm = edit.findViewById(R.id.confirm_btn);
		// Confirm stays disabled until the arc has finished moving to the current price.
		Ui.await(confirm::isEnabled); // the arc has run to the price
		edit.findViewById(R.id.set_cost_zero_tv).performClick();
		Ui.await(confirm::isEnabled);
		// Here the result is not handed back to the list; the reload below reads the price from
		// the service.
		confirm.performClick();
		Ui.await(edit::isFinishing);
		LinearLayout reloaded = loaded(ChatOnceSettingsActivity.class);
		reloaded.getChildAt(on).findViewById(R.id.cost_modify_layout).performClick();
		Activity atZero = Ui.start(shadowOf((Activity) reloaded.getContext()).getNextStartedActivityForResult().intent);
		// Opened at price 0, the arc shows 0 at once, with nothing to wait for.
		assertEquals("0", Ui.text(atZero, R.id.seekArcProgress)); // no arc to run
		// Back without confirming just finishes the editor.
		atZero.onBackPressed();
		assertTrue(atZero.isFinishing());
	}

	@Test
	public void privateDoctorServicesAreSwitched() throws Exception {
		LinearLayout rows = flipBothSwitches(ChatPrivateDoctorSettingsActivity.class);
		// After the reload, the rows show their durations, one week and one month.
		assertEquals("1周", Ui.text(rows.getChildAt(0), R.id.time_tv));
		assertEquals("1个月", Ui.text(rows.getChildAt(1), R.id.time_tv));
	}

	@Test
	public void privateDoctorPriceIsSet() throws Exception {
		// The middle preset of 0–1500 is 750.
		editRow(ChatPrivateDoctorSettingsActivity.class, -1, "750", false); // a week or more: 0-1500
	}

	@Test
	public void phoneConsultationIsSwitchedOffAndOn() throws Exception {
		// The first row's time and cost must read the same before and after each switch.
		switchOffAndOn(TelSettingsActivity.class, R.id.switch_status_tv, "10分钟 ￥30.0");
	}

	@Test
	public void phoneSwitchFlippedAfterRecreationIsSaved() throws Exception {
		// Two passes: each flips whatever state it loaded, so the first turns the switch off and
		// the second turns it back on.
		for (int i = 0; i < 2; i++) { // off and back on
			ActivityController<TelSettingsActivity> screen = Robolectric.buildActivity(TelSettingsActivity.class).setup();
			Ui.await(() -> ((LinearLayout) screen.get().findViewById(R.id.content_ll)).getChildCount() > 0);
			// Recreation happens after the rows are loaded, so the switch touched is the one in
			// the recreated activity.
			Activity a = screen.recreate().get(); // its rows rebuilt from the saved reply
			SlideSwitch master = a.findViewById(R.id.switcher);
			// on is the state expected after the touch and after the next load.
			boolean on = !master.getState();
			Ui.touch(master, 0);
			a.findViewById(R.id.arrow_back).performClick();
			Ui.await(a::isFinishing);
			// A fresh load must show the flipped state, which proves the recreated screen saved
			// it.
			assertEquals(on, ((SlideSwitch) ((Activity) loaded(TelSettingsActivity.class).getContext()).findViewById(R.id.switcher)).getState());
		}
	}

	@Test
	public void phoneEntryGetsANewDurationAndPrice() throws Exception {
		// Row 1 is the second entry, and true also drags the duration slider to its end.
		editRow(TelSettingsActivity.class, 1, "250", true);
	}

	@Test
	public void videoConsultationIsSwitchedOffAndOn() throws Exception {
		switchOffAndOn(RdSettingsActivity.class, R.id.swither_status_tv, "15分钟 ￥60.0");
	}

	@Test
	public void videoEntryGetsANewDurationAndPrice() throws Exception {
		editRow(RdSettingsActivity.class, 1, "250", true);
	}

	@Test
	public void followUpIntervalIsChosen() throws Exception {
		LinearLayout options = loaded(ReportSettingsActivity.class);
		// An asterisk marks the checked option; the labels keep their two leading spaces as shown
		// on screen.
		assertOptions(options, "  无", "  3天*", "  7天");
		options.getChildAt(2).performClick();
		assertOptions(options, "  无", "  3天", "  7天*");
		leave(options, "更新成功");
		assertOptions(loaded(ReportSettingsActivity.class), "  无", "  3天", "  7天*");
	}

	/** Flips both services, leaves the screen, which saves, and reloads. */
	private LinearLayout flipBothSwitches(Class<? extends Activity> screen) throws Exception {
		LinearLayout rows = loaded(screen);
		assertEquals(2, rows.getChildCount()); // this type's services only
		// Row 0's loaded state sets the expectation, and assertSwitches checks that row 1 is the
		// opposite.
		boolean first = ((SlideSwitch) rows.getChildAt(0).findViewById(R.id.switcher)).getState();
		assertSwitches(rows, first);
		for (int i = 0; i < 2; i++) {
			Ui.touch(rows.getChildAt(i).findViewById(R.id.switcher), 0);
		}
		assertSwitches(rows, !first);
		// The list screens' success toast ends in a full-width exclamation mark, unlike the
		// follow-up screen's.
		leave(rows, "更新成功！");
		LinearLayout reloaded = loaded(screen);
		assertSwitches(reloaded, !first);
		return reloaded;
	}

	/** Row 0's switch is as given, row 1's the other way; a price shows only when its switch is on. */
	private static void assertSwitches(LinearLayout rows, boolean first) {
		for (int i = 0; i < 2; i++) {
			// Row 0 is on exactly when first is true, and row 1 the reverse, e.g. first=false
			// gives row 0 off and row 1 on.
			boolean on = (i == 0) == first;
			assertEquals(on, ((SlideSwitch) rows.getChildAt(i).findViewById(R.id.switcher)).getState());
			// Here a price of a switched-off service is GONE; the master switch in switchOffAndOn
			// hides it as INVISIBLE instead.
			assertEquals(on ? View.VISIBLE : View.GONE, rows.getChildAt(i).findViewById(R.id.cost_modify_layout).getVisibility());
		}
	}

	/** The master switch, off and then on again, each saved on leaving and seen on the next load. */
	private void switchOffAndOn(Class<? extends Activity> screen, int status, String firstRow) throws Exception {
		// The first pass expects the master switch loaded on and turns it off; the second expects
		// off and turns it on.
		for (boolean on : new boolean[] { false, true }) {
			LinearLayout rows = loaded(screen);
			Activity a = (Activity) rows.getContext();
			View row = rows.getChildAt(0);
			assertEquals(firstRow, Ui.text(row, R.id.time_tv) + " " + Ui.text(row, R.id.cost_tv));
			SlideSwitch master = a.findViewById(R.id.switcher);
			assertEquals(!on, master.getState());
			Ui.touch(master, 0);
			// The status text follows the master switch as soon as it is touched.
			assertEquals(on ? "已开启" : "已关闭", Ui.text(a, status));
			assertEquals(on ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.cost_modify_layout).getVisibility());
			a.findViewById(R.id.arrow_back).performClick();
			Ui.await(a::isFinishing);
		}
		assertTrue(((SlideSwitch) ((Activity) loaded(screen).getContext()).findViewById(R.id.switcher)).getState());
	}

	/**
	 * Opens a row's price screen (row -1: the service switched on), moves the arc to its middle preset and, with
	 * duration, the slider to its end (120 minutes), confirms, and reloads.
	 */
	private void editRow(Class<? extends Activity> screen, int row, String half, boolean duration) throws Exception {
		LinearLayout rows = loaded(screen);
		Activity list = (Activity) rows.getContext();
		// ?: groups to the right: a row >= 0 is used as given, otherwise 0 if row 0's price is
		// visible, else 1.
		View shown = rows.getChildAt(row >= 0 ? row : rows.getChildAt(0).findViewById(R.id.cost_modify_layout)
				.getVisibility() == View.VISIBLE ? 0 : 1);
		shown.findViewById(R.id.cost_modify_layout).performClick();
		IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		Activity edit = Ui.start(started.intent);
		View confirm = edit.findViewById(R.id.confirm_btn);
		// Strips "￥" and a trailing ".0", e.g. "￥30.0" becomes "30", to match the arc's text.
		String was = Ui.text(shown, R.id.cost_tv).replaceAll("￥|\\.0$", "");
		Ui.await(() -> confirm.isEnabled() && Ui.text(edit, R.id.seekArcProgress).equals(was)); // the arc runs to it
		edit.findViewById(R.id.set_cost_half_tv).performClick();
		Ui.await(confirm::isEnabled);
		assertEquals(half, Ui.text(edit, R.id.seekArcProgress));
		if (duration) {
			View slider = edit.findViewById(R.id.slider);
			// Touching at the slider's full width moves it to its end, which is 120 minutes.
			Ui.touch(slider, slider.getWidth());
			assertEquals("120", Ui.text(edit, R.id.title_sec));
		}
		confirm.performClick();
		Ui.await(edit::isFinishing);
		// The editor's result code and intent are passed back to the list by hand, as the list
		// would receive them.
		shadowOf(list).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// The reloaded row is taken at the same index as the edited one.
		View reloaded = loaded(screen).getChildAt(rows.indexOfChild(shown));
		// The list row updated from the result shows "￥250", while the row loaded from the service
		// shows "￥250.0".
		assertEquals("￥" + half, Ui.text(shown, R.id.cost_tv));
		assertEquals("￥" + half + ".0", Ui.text(reloaded, R.id.cost_tv));
		if (duration) {
			assertEquals("120分钟 120分钟", Ui.text(shown, R.id.time_tv) + " " + Ui.text(reloaded, R.id.time_tv));
			shown.findViewById(R.id.cost_modify_layout).performClick(); // edited again: it opens at the new minutes
			assertEquals("120", Ui.text(Ui.start(shadowOf(list).getNextStartedActivityForResult().intent), R.id.title_sec));
		}
	}

	private static Intent assertOpens(Activity menu, int row, Class<?> screen) {
		menu.findViewById(row).performClick();
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// The intent is returned so that a caller can start the screen it names.
		return started;
	}

	private static void assertOptions(LinearLayout options, String... labels) {
		assertEquals(labels.length, options.getChildCount());
		for (int i = 0; i < labels.length; i++) {
			RadioButton option = (RadioButton) options.getChildAt(i);
			// For example, a checked "  3天" is compared as "  3天*".
			assertEquals(labels[i], option.getText() + (option.isChecked() ? "*" : ""));
		}
	}

	/** Starts the screen and waits for its rows. */
	private static LinearLayout loaded(Class<? extends Activity> screen) throws Exception {
		Activity a = Ui.start(new Intent(RuntimeEnvironment.getApplication(), screen));
		LinearLayout rows = a.findViewById(R.id.content_ll);
		// Rows are added only after the screen's asynchronous load, so an empty list means not
		// loaded yet.
		Ui.await(() -> rows.getChildCount() > 0);
		return rows;
	}

	/** The back arrow: the screen saves what changed, says so and closes. */
	private static void leave(LinearLayout rows, String toast) throws Exception {
		Activity screen = (Activity) rows.getContext();
		screen.findViewById(R.id.arrow_back).performClick();
		// The toast is read only once the screen is finishing, after its save has answered.
		Ui.await(screen::isFinishing);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}
}
