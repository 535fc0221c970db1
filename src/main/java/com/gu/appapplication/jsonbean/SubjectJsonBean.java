package com.gu.appapplication.jsonbean;

/**
 * Gson target for one subject; the app reads none of its values.
 */
public class SubjectJsonBean {
}
