/*
 * A fragment page is described by its class name and arguments rather than by an instance, so the
 * fragment is built only when the pager needs it.
 */
package com.gu.doctorclient.htmlcontent.utils.v4;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.gu.doctorclient.htmlcontent.utils.PagerItem;

/**
 * <p>一个Fragment页面：标题、Fragment类名和它的参数（"title"、"personid"）</p>
 */
public class FragmentPagerItem extends PagerItem {

    private final String className;
    private final Bundle args;

    protected FragmentPagerItem(CharSequence title, String className, Bundle args) {
        super(title);
        this.className = className;
        this.args = args;
    }

    public static FragmentPagerItem make(String title, String personid, Class<? extends Fragment> clazz) {
        Bundle args = new Bundle();
        args.putString("title", title);
        // The title is stored twice: as the page title and as the fragment's "title" argument.
        args.putString("personid", personid);
        return new FragmentPagerItem(title, clazz.getName(), args);
    }

    public Fragment instantiate(Context context) {
        // Each call creates the class through its public no-argument constructor and hands it this
        // same args bundle.
        return Fragment.instantiate(context, className, args);
    }

}
