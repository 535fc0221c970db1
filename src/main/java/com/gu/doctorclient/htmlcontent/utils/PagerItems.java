/*
 * An ArrayList of PagerItem entries that also keeps the Context it was built with; because the
 * constructor is protected, only subclasses can create one.
 */
package com.gu.doctorclient.htmlcontent.utils;

import android.content.Context;

import java.util.ArrayList;

/**
 * <p>特别的数据格式，该格式的数据都要放在独立的页面中显示</p>
 */
public abstract class PagerItems<T extends PagerItem> extends ArrayList<T>{

    private static final long serialVersionUID = 1L;
    
    private final Context context;
    
    protected PagerItems(final Context context) {
        this.context = context;
    }
    
    public Context getContext() {
        return this.context;
    }
    
}
