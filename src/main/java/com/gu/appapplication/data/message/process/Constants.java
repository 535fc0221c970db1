/*
 * String constants that receive processors use as Intent broadcast actions and as the target
 * argument to NotificationController. Each value is the same text as its own name.
 */
package com.gu.appapplication.data.message.process;

public class Constants {
	/**
	 * Broadcast after a received message is stored; the processor picks the doctor or patient
	 * action by client type "D" or "P".
	 */
	public static final String NUMCHANGE_DOCTOR_RC_ACTION = "NUMCHANGE_DOCTOR_RC_ACTION";
	public static final String NUMCHANGE_PATIENT_RC_ACTION = "NUMCHANGE_PATIENT_RC_ACTION";
	
	/**
	 * The processors pass these as the first string argument to NotificationController's update
	 * methods.
	 */
	public static final String PATIENT_START_CHATACTIVITY = "PATIENT_START_CHATACTIVITY";
	public static final String PATIENT_START_SYS_CHATACTIVITY = "PATIENT_START_SYS_CHATACTIVITY";
	public static final String PATIENT_START_KANGHUBANGACTIVITY = "PATIENT_START_KANGHUBANGACTIVITY";
	public static final String PATIENT_START_MAINACTIVITY = "PATIENT_START_MAINACTIVITY";
	
	public static final String DOCTOR_START_CHATACTIVITY = "DOCTOR_START_CHATACTIVITY";
	public static final String DOCTOR_START_SYS_CHATACTIVITY = "DOCTOR_START_SYS_CHATACTIVITY";
	public static final String DOCTOR_START_KANGHUBANGACTIVITY = "DOCTOR_START_KANGHUBANGACTIVITY";
	public static final String DOCTOR_START_MAINACTIVITY = "DOCTOR_START_MAINACTIVITY";
	public static final String DOCTOR_START_SCAN_SYS_CHATACTIVITY = "DOCTOR_START_SCAN_SYS_CHATACTIVITY";
}
