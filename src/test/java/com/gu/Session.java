package com.gu;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.data.DataManager;

import backend.Backend;

/**
 * The state a test starts from: the backend stand-in running and the seeded doctor logged in.
 */
public class Session {
	public static final String DOCTOR = "1001";
	public static final String DOCTOR_NICKNAME = "王医生";

	/**
	 * Logs the doctor in through the app's own login call, stores the nickname as the login screen does, and opens
	 * the doctor's IM client as the app does at start.
	 */
	public static AppApplication doctorLoggedIn() throws Exception {
		Backend.start();
		AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
		DataManager.getInstance().saveClientType(app, "D");
		HttpController.login(app, "http://app.clinic.example/logon", "13800000001", "doctor123", "installation");
		DataManager.getInstance().saveNickName(app, DOCTOR_NICKNAME);
		app.reConnection(DOCTOR);
		return app;
	}

	/**
	 * A new account held by the service (the service outlives a test): a new number and uid, the password
	 * "pass1234", nickname "新医生" and the given status (0 no profile, 1 pending, 2 refused, 3 passed).
	 */
	public static JsonObject newAccount(int status) throws Exception {
		Backend backend = Backend.start();
		long uid = 0;
		for (JsonElement held : backend.data.getAsJsonArray("accounts")) {
			uid = Math.max(uid, held.getAsJsonObject().get("uid").getAsLong());
		}
		JsonObject account = JsonParser.parseString(String.format("{uid:%d,account:'137%d',password:'pass1234',"
				+ "nickname:'新医生',status:%d}", uid + 1, 10000001 + uid, status)).getAsJsonObject();
		backend.data.getAsJsonArray("accounts").add(account);
		return account;
	}

	/** Logs the account in through the app's own login call. */
	public static void loggedIn(JsonObject account) {
		HttpController.login(RuntimeEnvironment.getApplication(), "http://app.clinic.example/logon",
				account.get("account").getAsString(), account.get("password").getAsString(), "installation");
	}
}
