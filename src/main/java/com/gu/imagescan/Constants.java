/*
 * String action names for patient and doctor chat, shared as constants.
 */
package com.gu.imagescan;

public class Constants {
	public static final String PATIENT_CHAT_ACTION="PATIENT_CHAT_ACTION";
	public static final String DOCTOR_CHAT_ACTION="DOCTOR_CHAT_ACTION";
}
