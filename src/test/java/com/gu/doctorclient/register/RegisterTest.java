/*
 * Drives the two-step sign-up screens against a backend started before each test, with an SMS
 * inbox installed so codes can be delivered to the app. The main test fills the first step and
 * confirms the number. It then waits until the backend has issued a code, delivers it as an SMS
 * and follows the started intent to the second screen, where a wrong code and then the right one
 * are submitted. The helpers fill and signUp note the toast count and latest dialog before tapping
 * and then wait for something new, so each answer is read only after the asynchronous reply. Other
 * tests cover a number that is already registered and an inbox that already holds a service
 * notice.
 */
package com.gu.doctorclient.register;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.gu.AppTestRunner;
import com.gu.SmsInbox;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;
import com.gu.doctorclient.R;
import com.gu.doctorclient.completeinfo.GoToCompleteDocInfoActivity;
import com.gu.doctorclient.login.LoginActivity;
import com.gu.Ui;

import backend.Accounts;
import backend.Backend;

/** Signing up in two steps, and with the code read from the SMS inbox. */
@RunWith(AppTestRunner.class)
public class RegisterTest {
	private AppApplication app;
	private Backend backend;

	@Before
	public void start() throws Exception {
		// A fresh backend per test; the main test later reads the stored account back through
		// findAccount.
		backend = Backend.start();
		app = (AppApplication) RuntimeEnvironment.getApplication();
		SmsInbox.install();
	}

	@Test
	public void signUpWithTheCodeFromTheSms() throws Exception {
		// The number is 139 followed by the clock's milliseconds with the first five digits
		// dropped, e.g. 1234567890123 gives "67890123" and the number 13967890123, eleven digits.
		String tel = "139" + String.valueOf(System.currentTimeMillis()).substring(5); // a number not yet held
		Activity register = Ui.start(new Intent(app, RegisterActivity.class));
		// Tapping the avatar starts a picker for result, which the next line answers with OK and a
		// "clippath" extra; that picture is what the avatar download at the end must return.
		register.findViewById(R.id.user_img_iv).performClick(); // an avatar picked
		shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("clippath", Ui.pickedPicture()));
		// A five-character password is refused with the PWSIZEERROR toast, so fill ends on the
		// toast and its returned dialog is ignored.
		fill(register, "赵医生", tel, "abc12");
		assertEquals(Constants.PWSIZEERROR, ShadowToast.getTextOfLatestToast());
		// With eight characters the number check passes, and fill returns the dialog that asks to
		// confirm the number.
		Dialog confirm = fill(register, "赵医生", tel, "abc12345");
		confirm.findViewById(R.id.register_tel_confirm_tv).performClick();
		// Polled because the request runs off the test thread; smsCode stays null until the
		// backend has issued a code for this number.
		Ui.await(() -> Accounts.smsCode(tel) != null); // the service sends the SMS
		String code = Accounts.smsCode(tel);
		SmsInbox.receiveCode(code);
		// Runs pending main-thread work so the app reacts to the new SMS before the started intent
		// is read.
		Ui.idle();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(code, next.getStringExtra("verifyCode"));

		Activity writeSms = Ui.start(next);
		EditText codeEd = writeSms.findViewById(R.id.verifycode_ed);
		assertEquals(code, codeEd.getText().toString());
		// Picks a code that cannot be the real one: 999999, unless that is the issued code, in
		// which case 999998.
		codeEd.setText(code.equals("999999") ? "999998" : "999999");
		assertEquals("验证码错误", signUp(writeSms));
		codeEd.setText(code);
		assertEquals("注册成功", signUp(writeSms));
		assertEquals(GoToCompleteDocInfoActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The account is looked up by the typed number, and its stored fields are checked against
		// what was entered.
		JsonObject account = backend.findAccount("account", tel);
		assertEquals("abc12345", account.get("password").getAsString());
		assertEquals(0, account.get("status").getAsInt());
		// Signing up also logs in: the app's cookie id is the new account's uid.
		assertEquals(account.get("uid").getAsString(), DataManager.getInstance().getCookieId(app)); // logged in
		// The nickname reaches DataManager asynchronously, so it is awaited rather than asserted
		// at once.
		Ui.await(() -> "赵医生".equals(DataManager.getInstance().getNickName(app)));
		long uid = account.get("uid").getAsLong();
		// The avatar path uses uid % 1000 and then the uid, e.g. uid 123456 gives
		// /u/456/123456/avatar.jpg; its bytes must equal Ui.PNG.
		assertArrayEquals(Ui.PNG, HttpController.download("http://pic.example/u/" + uid % 1000 + "/" + uid + "/avatar.jpg"));
	}

	@Test
	public void aRegisteredNumberIsSentBackToLogIn() throws Exception {
		// Login is built and resumed first and stopped once register opens, so that restarting it
		// later shows what register passed back.
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		login.get().findViewById(R.id.regist_tv).performClick();
		Activity register = Ui.start(shadowOf(app).getNextStartedActivity());
		login.pause().stop();
		// The number is already held by an account, so the number check opens the dialog offering
		// to log in instead; tapping that finishes register.
		fill(register, "王医生", "13800000001", "doctor123").findViewById(R.id.register_confirm_relogin_tv).performClick();
		assertTrue(register.isFinishing());
		login.restart().resume();
		// Back on login, the number field ed1 has been filled with the registered number.
		assertEquals("13800000001", ((EditText) login.get().findViewById(R.id.ed1)).getText().toString());
	}

	@Test
	public void aServiceSmsWithoutACodeIsPassedOverAndTheCodeSmsStillFillsTheCode() throws Exception {
		Activity writeSms = Ui.start(new Intent(app, WriteSmsActivity.class).putExtra("tel", "13912345678"));
		// The notice is inserted as a received message (type 1) dated 60000 ms before the code
		// arrives.
		ContentValues notice = new ContentValues(); // a notice from the service, a minute before the code
		notice.put("address", "106900000000");
		notice.put("body", "【百科名医网】您的资料已提交，我们将在1个工作日内完成审核。");
		notice.put("type", 1);
		notice.put("date", System.currentTimeMillis() - 60000);
		app.getContentResolver().insert(Uri.parse("content://sms/inbox"), notice);
		SmsInbox.receiveCode("482913");
		Ui.idle();
		// The field holds the later code, not anything taken from the notice.
		assertEquals("482913", ((EditText) writeSms.findViewById(R.id.verifycode_ed)).getText().toString());
	}

	/** Fills in the first step and taps next: the toast of a mistake, or the dialog that the number check opens. */
	private Dialog fill(Activity register, String nickname, String tel, String password) throws Exception {
		((EditText) register.findViewById(R.id.nickname_ed)).setText(nickname);
		((EditText) register.findViewById(R.id.tel_ed)).setText(tel);
		((EditText) register.findViewById(R.id.pw_ed)).setText(password);
		// The toast count and latest dialog are noted so that the wait below ends only on
		// something shown after the tap.
		int toasts = ShadowToast.shownToastCount();
		Dialog before = ShadowDialog.getLatestDialog();
		register.findViewById(R.id.next_tv).performClick();
		// Because && binds tighter than ||, this waits for a new toast, or for a new dialog with
		// no dia_text view; a new dialog that has dia_text does not end the wait.
		Ui.await(() -> ShadowToast.shownToastCount() > toasts || ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dia_text) == null);
		// When the wait ended on a toast, this is whatever dialog was latest, possibly the one
		// from before or null.
		return ShadowDialog.getLatestDialog();
	}

	/** Taps sign up and returns the toast that answers it. */
	private static String signUp(Activity writeSms) throws Exception {
		// Counting toasts before the tap lets the wait tell the reply's toast from earlier ones.
		int toasts = ShadowToast.shownToastCount();
		writeSms.findViewById(R.id.regist_next_tv).performClick();
		Ui.await(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}
}
