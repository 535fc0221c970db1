/*
 * Shared strings for the password-reset flow: a phone-number pattern, the action of the broadcast
 * that carries a received SMS code, two endpoints and password error messages.
 */
package com.gu.doctorclient.resetpassword;

public class Constants {
	/**
	 * Matches exactly 11 digits that start with 13, 17, 18, or 15 followed by any digit but 4; for
	 * example, 13812345678 passes and 15412345678 fails.
	 */
	public static final String TELPATTERN = "^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$";
	public static final String RCVSMS = "RCVSMS";
	public static final String RESTPWURL = "http://app.medportal.example/resetpassword";
	public static final String PWSIZEERROR = "密码必须是7-12位";
	public static final String PWCONTAINBLANKERROR = "密码起始和结束不能是空格";
	public static final String PWCONTENTERROR = "密码只能包含数字和字母";
	public static final String RESETPW_VERIFYCODE_CHECKURL = "http://app.medportal.example/resetpasswordcheck";
}
