/*
 * A ListView that stores a SizeChangeListener and implements that interface itself with an empty
 * onHeightChange, so height changes sent to it have no effect.
 */
package com.gu.appapplication.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView implements SizeChangeListener {

    SizeChangeListener listener;

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSizeChangeListener(SizeChangeListener listener) {
        this.listener = listener;
    }


    @Override
    public void onHeightChange(int height) {


    }
}
