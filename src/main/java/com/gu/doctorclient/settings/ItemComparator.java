/*
 * Orders ReportSettingsActivity items by the Integer value of getTime(), smallest first.
 */
package com.gu.doctorclient.settings;

import java.util.Comparator;

public class ItemComparator implements Comparator<ReportSettingsActivity.Item> {

	@Override
	public int compare(ReportSettingsActivity.Item lhs, ReportSettingsActivity.Item rhs) {
		return Integer.valueOf(lhs.getTime()).compareTo(Integer.valueOf(rhs.getTime()));
	}


}
