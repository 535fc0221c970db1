/*
 * Turns the two enums into upper-case strings equal to each constant's name. A null argument
 * throws NullPointerException at the switch, so the empty default is never returned for the
 * constants listed.
 */
package com.gu.doctorclient.patient.information.task;

public class TypeTool {

	public enum AcographyType {
		TEXT, IMG, TIME, MEMO;
	}

	public enum RecordType {
		BASIC, FIRST, GENER;
	}

	public static String acographyTypeToString(AcographyType acographyType) {
		String str = "";
		switch (acographyType) {
		case TEXT:
			str = "TEXT";
			break;
		case IMG:
			str = "IMG";
			break;
		case TIME:
			str = "TIME";
			break;
		case MEMO:
			str = "MEMO";
			break;
		}
		return str;
	}

	public static String recordTypeString(RecordType recordType) {
		String str = "";
		switch (recordType) {
		case BASIC:
			str = "BASIC";
			break;
		case FIRST:
			str = "FIRST";
			break;
		case GENER:
			str = "GENER";
			break;
		}
		return str;
	}
}
