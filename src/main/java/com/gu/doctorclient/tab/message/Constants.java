/*
 * Holds the two special conversation names that the message screens compare against, plus two
 * endpoint URLs for patient requests.
 */
package com.gu.doctorclient.tab.message;

public class Constants {
	
	//预约挂号聊天渠道名称
	public static final String SERVER_ORDER_CHANLE_ID = "88888888";
	//扫码聊天渠道名称
	public static final String SERVER_SCAN_CHANLE_ID = "66666666";
	

	public static final String GETACCEPTREQUESTURL = "https://app.doctorapp.example/my/patient";

	public static final String UPDATEACCEPTREQUESTURL = "https://app.doctorapp.example/my/patient/process";
}
