/*
 * Holds the field-type tags compared with FieldJsonBean.getAcographyType to pick an editor screen,
 * plus server endpoint strings, two of which hold the same value.
 */
package com.gu.doctorclient.patient.information;

public class Constant {
	/**
	 * These tags are compared with equals, so their case and spelling must match the values in
	 * loaded fields.
	 */
	public static final String IMG = "IMG";
	public static final String TEXT = "TEXT";
	public static final String MEMO = "MEMO";
	public static final String TIME = "TIME";

	public static final String UPDATEFREECHATURL = "http://app.health-records.example/my/update/unlimitedServiceTime";

	public static final String ADDFIELDURL = "http://app.health-records.example/acography/add";
	public static final String UPLOADPICURL = "http://app.health-records.example/acography/uploadimg";
	public static final String DELETEURL = "http://app.health-records.example/acography/remove";

	public static final String GETPATIENTINFOLIST = "http://app.health-records.example/acography/list";
	public static final String GETHEALTHINFOURL = "http://app.health-records.example/acography/list";

}
