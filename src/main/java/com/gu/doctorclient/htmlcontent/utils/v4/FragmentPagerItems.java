/*
 * An ordered list of fragment pages that also carries the Context the adapter passes to each
 * page's instantiate.
 */
package com.gu.doctorclient.htmlcontent.utils.v4;

import android.content.Context;

import com.gu.doctorclient.htmlcontent.utils.PagerItems;

/**
 * <p>FragmentPagerItem的有序列表</p>
 */
public class FragmentPagerItems extends PagerItems<FragmentPagerItem> {

    private static final long serialVersionUID = 1L;

    public FragmentPagerItems(Context context) {
        super(context);
    }

}
