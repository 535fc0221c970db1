package com.gu.appapplication.jsonbean;

/**
 * Gson target for one doctor info read from a QR code; the app reads none of its values.
 */
public class QrCodeDoctorJsonBean {
}
