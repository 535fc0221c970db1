/*
 * Orders conversation items newest first by negating the ascending comparison of their last dates.
 */
package com.gu.appapplication.data;

import java.util.Comparator;

public class DateSortCompator implements Comparator<MessageTabListItemData>{

	@Override
	public int compare(MessageTabListItemData l1,MessageTabListItemData l2) {
		return (Long.valueOf(l1.getLastdate()).compareTo(Long.valueOf(l2.getLastdate())))*(-1);
	}

}
