package com.gu;

import org.robolectric.RuntimeEnvironment;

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
}
