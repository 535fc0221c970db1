/*
 * String constants whose values equal their own field names, grouped in patient and doctor pairs,
 * plus an integer time threshold in milliseconds.
 */
package com.gu.appapplication.controller;

public class Constants {

    public static final String RECORDERSTARTING_PATIENT = "RECORDERSTARTING_PATIENT";
    public static final String RECORDERSTARTING_DOCTOR = "RECORDERSTARTING_DOCTOR";

    public static final String CAMERA_ERRO_CAST_PATIENT_CLIENT = "CAMERA_ERRO_CAST_PATIENT_CLIENT";
    public static final String CAMERA_ERRO_CAST_DOCTOR_CLIENT = "CAMERA_ERRO_CAST_DOCTOR_CLIENT";

    //100毫秒以内无效
    public static final int RECORDERINVALIDTIME = 100;
}
