package com.gu.appapplication.jsonbean;

/**
 * Gson target for one hospital; the app reads none of its values.
 */
public class HospitalInfoJsonBean {
}
