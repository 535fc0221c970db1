/*
 * Holds one content-menu entry for a sortable, checkable list: the wrapped
 * HtmlContentMenuJsonBean, whether the row is checked, and the sort letters that an ordering step
 * or index bar reads. It has no behaviour beyond plain getters and setters.
 */
package com.gu.appapplication.pinyin;

import com.gu.appapplication.jsonbean.HtmlContentMenuJsonBean;

public class ContentMenuSortModel {
    private HtmlContentMenuJsonBean bean;
    private boolean checked; //是否选中

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public HtmlContentMenuJsonBean getBean() {
        return bean;
    }

    public void setBean(HtmlContentMenuJsonBean bean) {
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
