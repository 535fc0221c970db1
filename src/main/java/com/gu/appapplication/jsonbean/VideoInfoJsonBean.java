package com.gu.appapplication.jsonbean;

/**
 * Gson target for one video consultation setting; the app reads none of its values.
 */
public class VideoInfoJsonBean {
}
