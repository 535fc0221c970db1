/*
 * Shared string constants for registration: remote endpoints for sign-up, SMS code requests and
 * phone-number checks, a mobile-number pattern, broadcast action names, and password error
 * prompts.
 */
package com.gu.doctorclient.register;

/**
 * TELPATTERN matches exactly eleven digits beginning with 13, 15 (except 154), 17 or 18;
 * "13812345678" matches, "15412345678" and "1381234567" do not.
 */
public class Constants {

	// 请求用户注册的远程url
	public static final String REGISTER_URL = "http://app.medclient.example/signup";
	// 请求短信的远程url
	public static final String SMSREQUEST_URL = "http://app.medclient.example/sendsmsverifycode/";
	// 电话号码验证url
	public static final String TEL_VALID_URL = "http://app.medclient.example/check?clientid=account&account=";

	// 合法移动电话号码正则
	public static final String TELPATTERN = "^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$";

	// 给发送短信成功消息的Broadcast Action
	public static final String REQUESTSMSSUC = "REQUESTSMSSUC";
	// 电话号码已经被注册，给Broadcast的Action
	public static final String TELHASREG = "TELLHASREG";
	// 电话号码未注册给Broadcast的Action
	public static final String TELNOTREG = "TELLNOTREG";
	
	
	// 接收到短信，发送的Receiver Action
	public static final String RCVSMS = "RCVSMS";
	
	
	
	
	
	// 密码错误的提示语
	public static final String PWCONTAINBLANKERROR = "\u5bc6\u7801\u8d77\u59cb\u548c\u7ed3\u675f\u4e0d\u80fd\u662f\u7a7a\u683c";
	public static final String PWCONTENTERROR = "\u5bc6\u7801\u53ea\u80fd\u5305\u542b\u6570\u5b57\u548c\u5b57\u6bcd";
	public static final String PWSIZEERROR = "\u5bc6\u7801\u5fc5\u987b\u662f7-12\u4f4d";

}
