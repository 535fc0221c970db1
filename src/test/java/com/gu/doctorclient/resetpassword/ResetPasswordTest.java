/*
 * Runs the forgotten-password flow against a backend. An unknown number is refused in a message
 * dialog, and a known account's number gets an SMS code that the installed inbox delivers. The
 * next screen then sets a new password twice, after which login is refused with the account's
 * earlier password and accepted with the new one. The second test taps back while the number check
 * is still pending and expects the loading dialog to be dismissed, with no message dialog after
 * it. setPassword reads the toast that answers a confirm tap by comparing toast counts before and
 * after.
 */
package com.gu.doctorclient.resetpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.gu.AppTestRunner;
import com.gu.Session;
import com.gu.SmsInbox;
import com.gu.doctorclient.R;
import com.gu.doctorclient.login.LoginActivity;
import com.gu.doctorclient.login.LoginTest;
import com.gu.doctorclient.main.MainActivity;
import com.gu.Ui;

import backend.Accounts;
import backend.Backend;

/** Resetting a forgotten password with the code sent by SMS, then logging in with the new one. */
@RunWith(AppTestRunner.class)
public class ResetPasswordTest {
	@Test
	public void resetThePasswordThenLogInWithIt() throws Exception {
		SmsInbox.install();
		JsonObject account = Session.newAccount(3);
		// The account's phone number is its "account" field.
		String tel = account.get("account").getAsString();
		Activity reset = Ui.start(new Intent(RuntimeEnvironment.getApplication(), ResetAcitivity1.class));
		EditText telEd = reset.findViewById(R.id.tel_ed);
		View getCode = reset.findViewById(R.id.get_verifycode_tv);
		telEd.setText("13500000000"); // no account has it
		getCode.performClick();
		// The get-code view is clickable again once the number check has finished, so this is the
		// signal to read the dialog.
		Ui.await(getCode::isClickable);
		assertEquals("该手机号尚未注册", Ui.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message));

		telEd.setText(tel);
		getCode.performClick();
		// Polled because the code request runs off the test thread; smsCode stays null until a
		// code exists.
		Ui.await(() -> Accounts.smsCode(tel) != null); // the service sends the SMS
		SmsInbox.receiveCode(Accounts.smsCode(tel));
		Ui.idle();
		reset.findViewById(R.id.next_tv).performClick();
		// Peek, not get, so the intent stays queued for the getNextStartedActivity call below.
		Ui.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Activity newPassword = Ui.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Two different entries are refused with the mismatch toast, and the screen stays usable
		// for the next try.
		assertEquals("两次输入的密码不一致", setPassword(newPassword, "newpass99", "newpass98"));
		assertEquals("密码重置成功", setPassword(newPassword, "newpass99", "newpass99"));

		// A successful reset starts login with the number already in ed1.
		Activity login = Ui.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(LoginActivity.class, login.getClass());
		assertEquals(tel, Ui.text(login, R.id.ed1));
		LoginTest.logIn(login, tel, "pass1234");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast()); // the old one no longer
		// logIn returns the started intent; with the new password it leads to MainActivity.
		assertEquals(MainActivity.class.getName(), LoginTest.logIn(login, tel, "newpass99").getComponent().getClassName());
	}

	@Test
	public void aNumberCheckThatFailsAfterTheScreenIsLeftShowsNoDialog() throws Exception {
		// Only the backend is started here, because no SMS is needed.
		Backend.start();
		Activity reset = Ui.start(new Intent(RuntimeEnvironment.getApplication(), ResetAcitivity1.class));
		((EditText) reset.findViewById(R.id.tel_ed)).setText("13500000000"); // no account has it
		View getCode = reset.findViewById(R.id.get_verifycode_tv);
		getCode.performClick();
		// Back is tapped while the check is still pending, so its answer arrives after the screen
		// is left.
		reset.findViewById(R.id.arrow_back).performClick();
		Ui.await(getCode::isClickable);
		// The latest dialog is still the loading one, now dismissed, so no message dialog was
		// opened after it.
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog, dismissed
	}

	/** Types the new password twice, taps confirm and returns the toast that answers it. */
	private static String setPassword(Activity screen, String password, String again) throws Exception {
		((EditText) screen.findViewById(R.id.pw_ed)).setText(password);
		((EditText) screen.findViewById(R.id.repw_ed)).setText(again);
		int toasts = ShadowToast.shownToastCount();
		screen.findViewById(R.id.reset_confirm_tv).performClick();
		Ui.await(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}
}
