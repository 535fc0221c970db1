/*
 * Exercises HttpController's login, session-cookie extraction and status parsing against the
 * backend that Backend.start brings up before each test. The login test first clears the stored
 * cookie through DataManager, so the failed attempt can be shown to store nothing. After a
 * successful attempt it reads back the fields DataManager parses from the stored session, then
 * sends the session to the role lookup. The other two tests call the static parsers directly on
 * hand-built headers, responses and JSON strings, without logging in.
 */
package com.gu.appapplication.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.gu.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.gu.appapplication.data.DataManager;

import backend.Backend;

/**
 * Logging in at the HTTP level against the backend stand-in.
 */
@RunWith(AppTestRunner.class)
public class HttpLoginTest {
	private static final String LOGON = "http://app.clinic.example/logon";
	private static final String ROLE = "https://app.doctorclient.example/my/role";

	@Before
	public void startBackend() throws Exception {
		Backend.start();
	}

	@Test
	public void logInStoresTheSessionAndHttpsCallsCarryIt() {
		Context context = RuntimeEnvironment.getApplication();
		DataManager dm = DataManager.getInstance();
		// Clearing the stored cookie first is what lets the failed login below be shown to leave
		// it empty, whatever an earlier test stored.
		dm.saveCookieStr(context, "");

		String wrong = HttpController.login(context, LOGON, "13800000001", "nope", "install-1");
		assertFalse(HttpController.checkStatus(wrong));
		assertEquals("用户名或密码错误", HttpController.getMessage(wrong));
		assertEquals("", dm.getCookieStr(context));

		String ok = HttpController.login(context, LOGON, "13800000001", "doctor123", "install-1");
		assertTrue(HttpController.checkStatus(ok));
		// After a successful login the session is stored, and DataManager reads the id and status
		// fields back out of the stored cookie.
		assertEquals("1001", dm.getCookieId(context));
		assertEquals("2", dm.getStatusFromCookie(context)); // certified

		// The role lookup sends the stored cookie over HTTPS; the value it returns for this
		// account differs from the status field held in the cookie.
		assertEquals("3", HttpController.getCheckStatus(context, ROLE, dm.getCookieStr(context)));
		// a session the service does not know gets no role
		assertNull(HttpController.getCheckStatus(context, ROLE, "_bkmy_m_l_u_=stale$1001$2"));
	}

	@Test
	public void theSessionCookieIsFoundAmongTheSetCookieHeaders() {
		// The first Set-Cookie header that contains the session name wins: its value is trimmed,
		// attributes after ';' are dropped, other cookies on the same header are skipped and the
		// later header is ignored.
		assertEquals("_bkmy_m_l_u_=t$7$2", HttpController.getCookies(new Header[] {
				new BasicHeader("Set-Cookie", "JSESSIONID=abc; Path=/"),
				new BasicHeader("Set-Cookie", "lang=zh; _bkmy_m_l_u_= t$7$2 ; Path=/"),
				new BasicHeader("Set-Cookie", "_bkmy_m_l_u_=later") }));
		// A header naming the session without '=' still yields the name with an empty value.
		assertEquals("_bkmy_m_l_u_=", HttpController.getCookies(new Header[] { new BasicHeader("Set-Cookie", "_bkmy_m_l_u_") }));
		// No matching cookie, or no headers at all, gives null rather than an empty string.
		assertNull(HttpController.getCookies(new Header[] { new BasicHeader("Set-Cookie", "other=1") }));
		assertNull(HttpController.getCookies((Header[]) null));

		HttpResponse login = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		// The token's trailing '=' shows the value is cut only at ';', not at an '=' after the
		// name.
		login.addHeader("Set-Cookie", "_bkmy_m_l_u_=dG9rZW4=$7$2; Path=/"); // a base64 token, padded
		assertEquals("_bkmy_m_l_u_=dG9rZW4=$7$2", HttpController.getCookies(login));
	}

	@Test
	public void onlyACompactTrueStatusCountsAsSuccess() {
		assertTrue(HttpController.checkStatus("{\"status\":true,\"message\":\"x\"}"));
		// A single space after the colon is enough to fail, so only the compact text counts as
		// success.
		assertFalse(HttpController.checkStatus("{\"status\": true}"));
		assertFalse(HttpController.checkStatus("{\"status\":false}"));
		assertFalse(HttpController.checkStatus(null));
	}
}
