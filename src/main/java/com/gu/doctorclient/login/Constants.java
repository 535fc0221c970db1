/*
 * Holds three fixed endpoint strings, one each for logon, nickname lookup and logout requests.
 */
package com.gu.doctorclient.login;

public class Constants {

	public static final String LOGINURL = "https://app.clinic.example/logon";
	public static final String GETNICKNAMEURL = "https://app.clinic.example/my/nickname";
	public static final String LOGOUTURL = "https://app.clinic.example/logout";
}
