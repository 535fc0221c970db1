/*
 * Checks the screens behind the Me tab under Robolectric: the introduction, orders, balance,
 * withdrawal, finance records, version download and auto-accept setting. Each screen is built from
 * an intent with Robolectric.buildActivity, and the helper that builds it waits with await until
 * its first load has drawn data, so no test reads an empty view. The data behind doctor 1001
 * changes from test to test, so checks are made against what Backend.start().data holds at the
 * time, or against a value read before acting. Steps that save data wait for the screen to finish,
 * and the screen is then built again to read the saved value back.
 */
package com.gu.doctorclient.tab.me;

import static com.gu.Screens.row;
import static com.gu.Ui.await;
import static com.gu.Ui.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gu.AppTestRunner;
import com.gu.Session;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.doctorclient.R;
import com.leaking.slideswitch.SlideSwitch;

import backend.Backend;

/**
 * The doctor's own pages behind the Me tab, each started with the intent MeFragment (or MySettingsActivity, or
 * MyFinanceActivity) gives it, against the backend stand-in. Doctor 1001's balance, records and flag outlive a test:
 * the tests compare with what the service holds rather than with the seed.
 */
@RunWith(AppTestRunner.class)
public class MeScreensTest {
	/**
	 * Logged in before each test; the intents are built on it and Robolectric's shadow of it gives
	 * the next started activity.
	 */
	private AppApplication app;

	@Before
	public void logIn() throws Exception {
		app = Session.doctorLoggedIn();
	}

	@Test
	public void editMyIntroduction() throws Exception {
		DoctorIntroductionActivity screen = introduction();
		// These fields come from the doctor's profile once the introduction helper's await sees
		// the name.
		assertEquals("王医生专家介绍", text(screen, R.id.name_tv));
		assertEquals("心内科王医生团队", text(screen, R.id.team_introduction));
		assertEquals("高血压、冠心病", text(screen, R.id.good_at_ed));
		View save = screen.findViewById(R.id.save_tv);
		// Save stays off until a field is edited.
		assertFalse(save.isEnabled());
		// nanoTime makes the text unique, so a value saved by an earlier run cannot pass the
		// check.
		String resume = "擅长心律失常的介入治疗。" + System.nanoTime();
		((EditText) screen.findViewById(R.id.self_introduction_ed)).setText(resume);
		save.performClick();
		// Saving is asynchronous; the screen finishes only once the service has answered.
		await(screen::isFinishing);

		screen = introduction();
		assertEquals(resume, text(screen, R.id.self_introduction_ed));
		assertEquals("高血压、冠心病", text(screen, R.id.good_at_ed));
		((EditText) screen.findViewById(R.id.self_introduction_ed)).setText(""); // emptied: saved empty
		screen.findViewById(R.id.save_tv).performClick();
		await(screen::isFinishing);
		// A third screen must read back the empty text from the service.
		assertEquals("", text(introduction(), R.id.self_introduction_ed));
	}

	@Test
	public void myOrders() throws Exception {
		ListView list = start(MyOrderActivity.class).findViewById(R.id.order_lv);
		// The list is filled when the loading dialog closes.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(4, list.getCount());
		// Each row gives the order number, the name, the status and the time, or null where the
		// row has no time.
		String[][] rows = { { "20240306-RD-0003", "王五", "未支付", null }, { "20240305-TC-0002", "李四", "已付款", null },
				{ "20240303-ASK-0002", "赵六", "取消订单", "2024-03-03 11:20" },
				{ "20240301-ASK-0001", "张三", "已完成", "2024-03-02 09:12" } };
		for (int i = 0; i < rows.length; i++) {
			View row = row(list, i);
			assertEquals(rows[i][0], text(row, R.id.order_num_tv));
			assertEquals(rows[i][1], text(row, R.id.order_name_tv));
			assertEquals(rows[i][2], text(row, R.id.order_status_tv));
			// The time row is hidden exactly when the order has no time.
			assertEquals(rows[i][3] == null, row.findViewById(R.id.order_time_ll).getVisibility() == View.GONE);
			if (rows[i][3] != null)
				assertEquals(rows[i][3], text(row, R.id.order_time_tv));
		}
	}

	@Test
	public void myBalance() throws Exception {
		MyFinanceActivity screen = finance().get();
		// compareTo ignores scale, so "100" and "100.00" count as equal.
		assertEquals(0, new BigDecimal(text(screen, R.id.balance_tv)).compareTo(profile().get("balance").getAsBigDecimal()));
		screen.findViewById(R.id.detail_1_rl).performClick();
		assertEquals(MyFinanceDetailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withdraw() throws Exception {
		// The controller is kept so the screen can be paused and resumed after the withdrawal.
		ActivityController<MyFinanceActivity> finance = finance();
		String before = text(finance.get(), R.id.balance_tv);
		finance.get().findViewById(R.id.getmoney).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		// The withdrawal screen is built from the intent the finance screen sent.
		GetMoneyActivity getMoney = Robolectric.buildActivity(GetMoneyActivity.class, next).setup().get();
		((EditText) getMoney.findViewById(R.id.get_money_ed)).setText("50");
		getMoney.findViewById(R.id.get_money_tv).performClick();
		// The screen finishes only after the service accepts the withdrawal.
		await(getMoney::isFinishing);
		next = shadowOf(app).getNextStartedActivity();
		// The result screen shows the amount that was taken out.
		assertEquals("50", text(Robolectric.buildActivity(GetMoneyResultActivity.class, next).setup().get(), R.id.money_tv));

		finance.pause().resume(); // back on the finance screen
		// Waits until the resumed screen shows a new balance.
		await(() -> !text(finance.get(), R.id.balance_tv).equals(before));
		// The new balance is the old one less 50; a balance of 200 must read 150.
		assertEquals(new BigDecimal(before).subtract(new BigDecimal(50)), new BigDecimal(text(finance.get(), R.id.balance_tv)));
		View latest = row(detail().findViewById(R.id.finance_detail_lv), 0);
		assertTrue(text(latest, R.id.detail_order_tv).contains("-DRAW-"));
		assertEquals("提现", text(latest, R.id.income_tv));
		// The amount is a double with the currency sign, so 50 shows as "50.0￥".
		assertEquals("50.0￥", text(latest, R.id.amount_tv));
	}

	@Test
	public void financeDetailIsLoadedPageByPage() throws Exception {
		MyFinanceDetailActivity screen = detail();
		ListView list = screen.findViewById(R.id.finance_detail_lv);
		TextView tail = screen.findViewById(R.id.finance_detail_lv_tail_tv);
		// The first page adds five records and offers more in the footer.
		assertEquals("添加了5条财务信息（点击获取更多）", tail.getText().toString());
		List<JsonObject> held = new ArrayList<JsonObject>();
		for (JsonElement e : Backend.start().data.getAsJsonArray("financeRecords"))
			if (e.getAsJsonObject().get("doctor").getAsString().equals(Session.DOCTOR))
				held.add(e.getAsJsonObject());
		// Five record rows and the footer row.
		assertEquals(6, list.getCount()); // and the footer
		// Each footer click loads the next page; the page cap stops it after three more loads if
		// the "no more" text never comes.
		for (int page = 2; !tail.getText().toString().equals("没有更多的条财务信息了") && page < 5; page++) {
			// The footer row is the tail text's parent, in the list's last position.
			list.performItemClick((View) tail.getParent(), list.getCount() - 1, 0); // the footer
			// Waits while the footer shows the loading text.
			await(() -> !tail.getText().toString().equals("获取中..."));
		}
		// Every record the service holds is shown, not counting the footer.
		assertEquals(held.size(), list.getCount() - 1);
		for (int i = 0; i < held.size(); i++) {
			JsonObject record = held.get(i);
			View row = row(list, i);
			assertEquals(record.get("orderno").getAsString(), text(row, R.id.detail_order_tv));
			assertEquals(record.get("income").getAsBoolean() ? "收入" : "提现", text(row, R.id.income_tv));
			assertEquals(record.get("amount").getAsDouble() + "￥", text(row, R.id.amount_tv));
		}
	}

	@Test
	public void newVersionIsDownloaded() throws Exception {
		DataManager.getInstance().saveLastestVersion(app, "9.9"); // as the start layer's version check stores it
		MySettingsActivity settings = start(MySettingsActivity.class);
		// The installed version is 1.0 and the stored latest is 9.9, so the new-version mark is
		// shown.
		assertEquals("1.0", text(settings, R.id.verson_tv));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.verson_new_iv).getVisibility());
		settings.findViewById(R.id.verson_update_rl).performClick();
		// The download starts only after the dialog is confirmed.
		ShadowDialog.getLatestDialog().findViewById(R.id.download_confirm_tv).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		DownloadApkActivity download = Robolectric.buildActivity(DownloadApkActivity.class, next).setup().get();
		TextView button = download.findViewById(R.id.btn_tv);
		// The button's text changes once the download has ended.
		await(() -> button.getText().toString().equals("安装"));

		File apk = new File(DataManager.getInstance().getApkPath(), "DoctorClient.apk");
		// The file saved must be byte for byte the file the service serves.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/DoctorClient.apk")), Files.readAllBytes(apk.toPath()));
		// The version of the downloaded file is stored for later checks.
		assertEquals("9.9", DataManager.getInstance().getApkDownloadVersion(app));
		button.performClick();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.fromFile(apk), install.getData());
		// Pressing the button sends an install intent for the saved file with the package-archive
		// type.
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void autoAcceptSettingIsStored() throws Exception {
		start(MySettingsActivity.class).findViewById(R.id.accept_setting_rl).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		FollowUpCodeSettingActivity screen = followUp(intent);
		// The code is shown only once loaded, which the followUp helper waits for.
		assertEquals("随访码 1001-8866", text(screen, R.id.code_tv));
		SlideSwitch switcher = screen.findViewById(R.id.switcher);
		boolean was = switcher.getState();
		// The switch starts from the flag the service holds, since the flag outlives earlier
		// tests.
		assertEquals(profile().get("autoAccept").getAsBoolean(), was);
		// A single ACTION_UP toggles the SlideSwitch.
		switcher.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		// Leaving with the back arrow saves the setting; the screen finishes once it is stored.
		screen.findViewById(R.id.arrow_back).performClick();
		await(screen::isFinishing);
		// A new screen from the same intent shows the flipped state read back from the service.
		assertEquals(!was, ((SlideSwitch) followUp(intent).findViewById(R.id.switcher)).getState());
	}

	@Test
	public void withdrawalOverTheBalanceOrFromZeroIsRefused() throws Exception {
		GetMoneyActivity getMoney = start(GetMoneyActivity.class);
		((EditText) getMoney.findViewById(R.id.get_money_ed)).setText("100000");
		getMoney.findViewById(R.id.get_money_tv).performClick();
		await(() -> "提现失败".equals(ShadowToast.getTextOfLatestToast()));
		// An amount over the balance is refused with a toast, and the screen stays open.
		assertFalse(getMoney.isFinishing());

		// a doctor whose balance is zero is stopped before the withdrawal screen
		HttpController.login(app, "http://app.clinic.example/logon", "13800000002", "newdoc123", "installation");
		MyFinanceActivity finance = finance().get();
		// This second doctor's balance reads "0".
		assertEquals("0", text(finance, R.id.balance_tv));
		finance.findViewById(R.id.getmoney).performClick();
		assertEquals("您的余额为零，无法提现", ShadowToast.getTextOfLatestToast());
		// The finance screen does not open the withdrawal screen for a zero balance.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private DoctorIntroductionActivity introduction() throws Exception {
		Intent intent = new Intent(app, DoctorIntroductionActivity.class)
				.putExtra("id", DataManager.getInstance().getCookieId(app)); // as MeFragment gives it
		DoctorIntroductionActivity screen = Robolectric.buildActivity(DoctorIntroductionActivity.class, intent).setup().get();
		// Returns only after the doctor's name has been loaded.
		await(() -> !text(screen, R.id.name_tv).isEmpty());
		return screen;
	}

	private MyFinanceDetailActivity detail() throws Exception {
		MyFinanceDetailActivity screen = start(MyFinanceDetailActivity.class);
		// Waits until the first page has loaded and the footer no longer shows the loading text.
		await(() -> !text(screen, R.id.finance_detail_lv_tail_tv).equals("获取中..."));
		return screen;
	}

	private ActivityController<MyFinanceActivity> finance() throws Exception {
		ActivityController<MyFinanceActivity> finance = Robolectric
				.buildActivity(MyFinanceActivity.class, new Intent(app, MyFinanceActivity.class)).setup();
		// Returns only after the balance has been drawn.
		await(() -> !text(finance.get(), R.id.balance_tv).isEmpty());
		return finance;
	}

	private FollowUpCodeSettingActivity followUp(Intent intent) throws Exception {
		FollowUpCodeSettingActivity screen = Robolectric.buildActivity(FollowUpCodeSettingActivity.class, intent).setup().get();
		// The code view becomes visible only once the setting has loaded.
		await(() -> screen.findViewById(R.id.code_tv).getVisibility() == View.VISIBLE);
		return screen;
	}

	private <T extends Activity> T start(Class<T> screen) {
		// Builds the screen with an intent that has no extras.
		return Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
	}

	private static JsonObject profile() throws Exception {
		// The first entry of profiles, which the balance and auto-accept checks compare with.
		return Backend.start().data.getAsJsonArray("profiles").get(0).getAsJsonObject();
	}

}
