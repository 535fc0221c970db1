/*
 * Holds one address-list entry: the wrapped AddressListItemJsonBean, a checked flag and
 * sortLetters. PinyinComparator orders these rows by sortLetters, which must be non-null for every
 * row it sorts.
 */
package com.gu.appapplication.pinyin;

import com.gu.appapplication.jsonbean.AddressListItemJsonBean;

public class SortModel {
    private AddressListItemJsonBean bean;
    private boolean checked; //是否选中

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public AddressListItemJsonBean getBean() {
        return bean;
    }

    public void setBean(AddressListItemJsonBean bean) {
        this.bean = bean;
    }

    private String sortLetters;  //显示数据拼音的首字母

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
