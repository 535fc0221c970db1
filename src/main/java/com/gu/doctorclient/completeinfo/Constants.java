package com.gu.doctorclient.completeinfo;

/**
 * 补全医生资料相关URL及相关常量
 *
 */

public class Constants {
	
	//用户完善资料提交
	public static final String SUBMITCOMPLETEURL="https://app.clinic.example/my/profile";
	
	//获取省份列表
	public static final String GETPROVINCEURL="https://app.clinic.example/my/profile";
	
	//获取地区列表
	public static final String GETDISTRICTURL="https://app.clinic.example/local/list";

	//获取医院列表
	public static final String GETHOSPITALURL="https://app.clinic.example/hospital/list";

	//获取科室列表
	public static final String GETKESHIURL="https://app.clinic.example/subject/list";
}
