/*
 * Gathers the request URL strings used for the address list, personal info, remarks, tag groups
 * and service-window messages, plus one plain tag string. Every member is a public static final
 * String read through the class name.
 */
package com.gu.doctorclient.tab.addresslist;

/**
 * Holds no state; the tag URLs share one path prefix and mostly differ only in their last
 * segments.
 */
public class Constant {
	/***
	 * 	获取通讯录列表
	 */
	public static final String GETADDRESSLISTURL = "http://app.medapp.example/my/firends/special";
	
	/***
	 * 	获取通讯录个人信息
	 */
	public static final String GETADDRESSLISTPERSONALURL = "http://app.medapp.example/my/firend";
	
	/***
	 * 	获取通讯录变更标志
	 */
	public static final String GETADDRESSCHANGEFLAGURL = "http://app.medapp.example/my/refreshFlag";
	
	/***
	 * 	保存备注信息
	 */
	public static final String SAVEREMARKINFOURL = "http://app.medapp.example/app/ask/my/remark/save";

	/***
	 * 	获取备注信息及标签分组
	 */
	public static final String GETREMARKINFOURL = "http://app.medapp.example/app/ask/my/label/remark";

	/***
	 * 	增加一个新标签接口
	 */
	public static final String ADDNEWTAG = "http://app.medapp.example/app/ask/my/label/save/SPECIAL";

	/***
	 * 	获取标签分组接口
	 */
	public static final String GETTAGGROUPURL = "http://app.medapp.example/app/ask/my/label/list/SPECIAL";

	/***
	 * 	设置标签接口
	 */
	public static final String UPDATETAGURL = "http://app.medapp.example/app/ask/my/label/update/person/SPECIAL";
	
	/***
	 * 	设置标签接口(新)
	 */
	public static final String UPDATETAGNEWURL = "http://app.medapp.example/app/ask/my/label/update_new/person/SPECIAL";

	/***
	 * findlistbyperson
	 */
	public static final String FINDTAGBYPERSONURL = "http://app.medapp.example/app/ask/my/label/list";

	/***
	 * delete label url
	 */
	public static final String DELETETAGURL = "http://app.medapp.example/app/ask/my/label/remove";

	/***
	 * 	联系人分组编辑接口
	 */
	public static final String UPDATETAGNAMEURL = "http://app.medapp.example/app/ask/my/label/update";
	
	/**
	 * The only constant here that is not a URL.
	 */
	public static final String HTMLJUMPTAG="abcde";
	
	/***
	 * 	定制推送消息获取接口
	 */
	public static final String GETKANGHUBANGPUSHMESSAGEURL = "http://app.medapp.example/kanghubang/pushLog";

	/***
	 * 	定制（服务窗）推送消息获取接口
	 */
	public static final String GETKANGHUBANGSERVICELISTURL = 
		"http://app.medapp.example/kanghubang/appServiceWindow/list/S/D";

	/***
	 * 	定制（服务窗）已订阅、未订阅个数获取接口
	 */
	public static final String GETKANGHUBANGPUSHMESSAGMENUEURL = "http://app.medapp.example/kanghubang/appServiceWindow/edit";
}
