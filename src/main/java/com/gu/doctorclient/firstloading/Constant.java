/*
 * Holds the URL of the role endpoint that GetCheckStatusTask queries.
 */
package com.gu.doctorclient.firstloading;

public class Constant {
	
	
	//如果已经有cookie了，还是要获取医生的认证状态的，这样才能跳转到不同的页面去
	public static final String GETCHECKSTATUSURL = "https://app.doctorclient.example/my/role";


}
