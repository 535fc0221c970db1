/*
 * Collects, as static string constants, the server endpoint addresses for expert orders, the QR
 * code, the balance and its detail, withdrawal, reading and updating the follow-up card setting,
 * and reading and saving the doctor resume.
 */
package com.gu.doctorclient.tab.me;

public class Constants
{
	public static final String GETORDERURL="http://app.clinic.example/app/ask/expert/orders";
	public static final String GETQCODEURL="http://app.clinic.example/my/qrCode";
	public static final String GETBALANCEVALUE="http://app.clinic.example/my/finance/balance"; //获取余额URL
	public static final String GETBALANCEDETAIL="http://app.clinic.example/my/finance/balance/detail"; //获取明细URL
	public static final String WITHDRAWURL="http://app.clinic.example/my/finance/balance/withdraw";
	public static final String GETFOLLOWUPCODEURL="http://app.clinic.example/my/followcard"; //获取患者管理设置URL
	public static final String UPDATEFOLLOWUPCODEURL="http://app.clinic.example/my/autoAccept"; //更新患者管理设置URL
	
	public static final String GET_DOC_INTRODUCTION_URL="http://app.clinic.example/my/profile/resume"; //获取医生介绍
	public static final String SAVE_DOC_INTRODUCTION_URL="http://app.clinic.example/my/profile/update/resume"; //保存设置
}
