package com.gu.appapplication.pinyin;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {
    @Override
    public int compare(SortModel o1, SortModel o2) {
        // An o1 with "顶" returns -1 and one with "底" returns 1; null letters throw here.
        if (o1.getSortLetters().equals("顶")) {
            return -1;
        } else if (o1.getSortLetters().equals("底")) {
            return 1;
        } else {
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }
}
