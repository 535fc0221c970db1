package com.gu.appapplication.jsonbean;

/**
 * Gson target for one new service message; the app reads none of its values.
 */
public class ServiceMsgJsonBean {
}
