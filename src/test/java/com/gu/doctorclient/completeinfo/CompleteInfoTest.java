/*
 * Walks a new doctor through completing the profile. The flow starts at the gate screen and goes
 * to a first form whose province, district, hospital and department fields each open a list screen
 * filled from the service, then to a second screen that collects three photos before submit. Each
 * screen is started from the intent the previous one fired, and list and photo results are handed
 * back with receiveResult, so every step depends on the one before. After submit the test reads
 * the profile and pictures the backend stored, downloads the avatar and checks the role value. A
 * second test lets the delayed scroll from a field tap fall due after the screen is destroyed and
 * checks that nothing is thrown.
 */
package com.gu.doctorclient.completeinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.gu.AppTestRunner;
import com.gu.Session;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.doctorclient.R;
import com.gu.doctorclient.firstloading.CheckInfoResultActivity;
import com.gu.Ui;

import backend.Backend;

/** The complete-info gate, the doctor's details from the service's lists, the three photos and submit. */
@RunWith(AppTestRunner.class)
public class CompleteInfoTest {
	@Test
	public void completeTheProfileAndWaitForTheReview() throws Exception {
		Backend backend = Backend.start();
		// A fresh account is created, whose uid keys the profile, pictures and avatar checked at
		// the end.
		JsonObject account = Session.newAccount(0);
		Session.loggedIn(account);
		Activity gate = Ui.start(new Intent(RuntimeEnvironment.getApplication(), GoToCompleteDocInfoActivity.class));
		gate.findViewById(R.id.complete_doc_info_tv).performClick();
		Activity first = Ui.start(next());
		// Opening the province list before a name is entered is refused with a toast.
		first.findViewById(R.id.province_tv).performClick();
		assertEquals("请先输入姓名", ShadowToast.getTextOfLatestToast());
		((EditText) first.findViewById(R.id.name_ed)).setText("赵敏");
		choose(first, R.id.province_tv, "北京市");
		choose(first, R.id.district_tv, "东城区");
		choose(first, R.id.hospital_tv, "东城社区医院");
		choose(first, R.id.keshi_tv, "未分类"); // the hospital has no departments
		// Switching hospital clears the department, so it has to be chosen again.
		choose(first, R.id.hospital_tv, "东城人民医院");
		assertEquals("选择科室", Ui.text(first, R.id.keshi_tv)); // chosen again for this hospital
		choose(first, R.id.keshi_tv, "心内科");
		((EditText) first.findViewById(R.id.jobposition_ed)).setText("主任医师");
		((EditText) first.findViewById(R.id.goodat_ed)).setText("高血压、心律失常");
		first.findViewById(R.id.next_tv).performClick();

		Activity second = Ui.start(next());
		// External storage is reported as mounted before the photo buttons are pressed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int[] buttons = { R.id.take_camera_iv, R.id.take_zhengshu_camera_iv, R.id.take_touxiang_camera_iv };
		int[] photos = { R.id.gongpai_iv, R.id.zhengshu_iv, R.id.touxiang_iv };
		String[] paths = new String[3];
		for (int i = 0; i < 3; i++) {
			// Before the head photo is added, submit is tried once to show the missing-photo
			// toast.
			if (i == 2) {
				second.findViewById(R.id.complete_submit_tv).performClick();
				assertEquals("您没有提交头像照片", ShadowToast.getTextOfLatestToast());
			}
			paths[i] = picture(i);
			// Earlier starts are cleared, so the next started-for-result intent is this button's.
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			second.findViewById(buttons[i]).performClick();
			IntentForResult pick = shadowOf(second).getNextStartedActivityForResult();
			// The picker's reply carries the photo path under clippath, and the matching photo
			// view then becomes visible.
			shadowOf(second).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("clippath", paths[i]));
			assertEquals(View.VISIBLE, second.findViewById(photos[i]).getVisibility());
		}
		second.findViewById(R.id.complete_submit_tv).performClick();
		// Waiting until the screen finishes ensures the result screen has been started before it
		// is read.
		Ui.await(second::isFinishing);
		Intent result = next();
		assertEquals(CheckInfoResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("1", result.getStringExtra("result"));

		JsonObject profile = null;
		// The last profile whose doctor field matches this account's uid is taken.
		for (com.google.gson.JsonElement e : backend.data.getAsJsonArray("profiles"))
			if (e.getAsJsonObject().get("doctor").getAsString().equals(account.get("uid").getAsString()))
				profile = e.getAsJsonObject();
		// The fields are compared as one joined string; hospital and subject hold the ids from the
		// service's lists rather than the names chosen.
		assertEquals("赵敏|501|71|主任医师|高血压、心律失常", profile.get("realName").getAsString() + "|" + profile.get("hospital").getAsString()
				+ "|" + profile.get("subject").getAsString() + "|" + profile.get("jobTitle").getAsString() + "|"
				+ profile.get("diseasestext").getAsString());
		// In button order, the three photos are stored under these names.
		String[] parts = { "expert_work", "expert_certificate", "userBig" };
		for (int i = 0; i < 3; i++)
			assertArrayEquals(Files.readAllBytes(new File(paths[i]).toPath()),
					backend.pictures.get("/profile/" + account.get("uid").getAsString() + "/" + parts[i] + ".jpg"));
		long uid = account.get("uid").getAsLong(); // the head photo is the doctor's avatar
		assertArrayEquals(Files.readAllBytes(new File(paths[2]).toPath()),
				HttpController.download("http://pic.example/u/" + uid % 1000 + "/" + uid + "/avatar.jpg"));
		assertEquals("1", HttpController.getCheckStatus(RuntimeEnvironment.getApplication(),
				"https://app.doctorclient.example/my/role", DataManager.getInstance().getCookieStr(RuntimeEnvironment.getApplication())));
	}

	@Test
	public void aFieldTappedJustBeforeTheScreenClosesCrashesNothing() throws Exception {
		Session.doctorLoggedIn();
		ActivityController<CompleteDocInfoFirstActivity> first = Robolectric.buildActivity(CompleteDocInfoFirstActivity.class).setup();
		List<Throwable> failures = new ArrayList<>();
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions thrown on any thread are collected here rather than reported; the previous
		// handler is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, failure) -> failures.add(failure));
		try {
			Ui.touch(first.get().findViewById(R.id.jobposition_ed), 0);
			Ui.idle(); // the tap's scroll is due in 500 ms
			// The screen is destroyed before the delayed scroll is due, and the sleep outlasts it,
			// so the scroll falls due after the screen is gone.
			first.destroy();
			Thread.sleep(800);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
		// Comparing the list's text puts any collected failure into the assertion message.
		assertEquals("[]", failures.toString());
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Taps the field, waits for its list from the service and picks the row with that name. */
	private static void choose(Activity first, int field, String name) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		first.findViewById(field).performClick();
		// The list is fetched from the service first, so the test waits until the field has
		// started the list screen.
		Ui.await(() -> shadowOf(first).peekNextStartedActivityForResult() != null);
		IntentForResult pick = shadowOf(first).getNextStartedActivityForResult();
		Activity list = Ui.start(pick.intent);
		ListView rows = list.findViewById(R.id.listview);
		// Rows are rendered from the adapter one by one until a click on the named row finishes
		// the list screen and ends the loop.
		for (int i = 0; list.isFinishing() == false; i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			if (Ui.text(row, R.id.displayname_tv).equals(name))
				rows.performItemClick(row, i, 0);
		}
		// Handing back the list's result code and intent is what makes the field show the chosen
		// name.
		shadowOf(first).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals(name, Ui.text(first, field));
	}

	/** A photo file as the picker leaves it, each one different. */
	private static String picture(int i) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".jpg");
		// Size and colour shift with i, so each JPEG's bytes differ and the upload checks can tell
		// the three apart.
		Bitmap bitmap = Bitmap.createBitmap(8 + i, 6, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff336699 + i);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}
}
