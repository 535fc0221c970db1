/*
 * Gathers the server endpoint URLs for consultation settings, visit plans and saved contact
 * addresses, plus a few fixed string keys, as public static constants in one class.
 */
package com.gu.doctorclient.settings;

/**
 * Every field is a static final String set from a literal, so each is a compile-time constant that
 * Java copies into the classes that use it; those classes must be recompiled after a value changes
 * here.
 */
public class Constants {

	public static final String GETTELSETTINGURL = "http://app.example/app/tc/expert/config";//获取电话咨询设置URL

	public static final String TELTYPE = "dianhuazixun";



	public static final String GETRDSETTINGURL = "http://app.example/app/rd/expert/config";//获取实时设置URL

	public static final String RDTYPE = "shipinzixun";


	

	public static final String GETASKSETTINGURL = "http://app.example/app/ask/expert/config/list/";//获取随时设置URL

	/**
	 * Same string as INSERTASKSETTINGINFOURL; like GETASKSETTINGURL and CHANGESTATUSURL it ends
	 * with a slash, so anything a caller appends becomes a further path segment.
	 */
	public static final String UPDATEASTSETTINGINFOURL = "http://app.example/app/ask/expert/config/";//更新随时设置信息URL
	
	public static final String INSERTASKSETTINGINFOURL = "http://app.example/app/ask/expert/config/";//插入随时设置信息URL



	public static final String SWITCHERURL = "http://app.example/app/ask/expert/config/show";//开关


	public static final String CHANGESTATUSURL = "http://app.example/app/setting/apps/";//更改设置状态URL

	/**
	 * CONFIGOPEN and CONFIGCLOSE are the only two status words kept here, beside CHANGESTATUSURL.
	 */
	public static final String CONFIGOPEN = "install";

	public static final String CONFIGCLOSE = "uninstall";

	public static final String GET_DOCTOR_VISIT_PLAN_URL = "http://app.example/expert/outoftime/list";//获取出诊计划URL
	
	public static final String DELETE_DOCTOR_VISIT_PLAN_URL = "http://app.example/expert/outoftime/remove";//删除出诊计划URL
	
	public static final String SAVE_DOCTOR_VISIT_PLAN_URL = "http://app.example/expert/outoftime/add";//保存出诊计划URL
	

	public static final String GETDOCTORCUSTOMADDRESSURL = "http://app.example/expert/outoftime/address/list";//获取常用联系方式URL

	public static final String DELETEDOCTORCUSTOMADDRESSURL = "http://app.example/expert/outoftime/address/remove";//删除常用联系方式URL

	public static final String SAVEDOCTORCUSTOMADDRESSURL = "http://app.example/expert/outoftime/address/add";//保存常用联系方式URL

}
