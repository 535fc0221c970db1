package com.gu.appapplication.pinyin;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {
    @Override
    public int compare(SortModel o1, SortModel o2) {
        // A row with "顶" sorts first and one with "底" sorts last; null letters throw here.
        if (o1.getSortLetters().equals("顶")) {
            return o2.getSortLetters().equals("顶") ? 0 : -1;
        } else if (o2.getSortLetters().equals("顶")) {
            return 1;
        } else if (o1.getSortLetters().equals("底")) {
            return o2.getSortLetters().equals("底") ? 0 : 1;
        } else if (o2.getSortLetters().equals("底")) {
            return -1;
        } else {
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }
}
