/*
 * Base of a pager page that holds only its title, which getPageTitle returns.
 */
package com.gu.doctorclient.htmlcontent.utils;

/**
 * <p>一个页面的数据，带页面标题</p>
 */
public abstract class PagerItem {

    private final CharSequence title;

    protected PagerItem(CharSequence title) {
        this.title = title;
    }

    public CharSequence getTitle() {
        return title;
    }

}
