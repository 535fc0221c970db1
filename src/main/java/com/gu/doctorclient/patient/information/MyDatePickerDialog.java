package com.gu.doctorclient.patient.information;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * Date picker of the date fields; monthOfYear counts from 0 as in Calendar.
 */
public class MyDatePickerDialog extends DatePickerDialog {

	public MyDatePickerDialog(Context context, OnDateSetListener listener, int year,
			int monthOfYear, int dayOfMonth) {
		super(context, listener, year, monthOfYear, dayOfMonth);
	}
}
