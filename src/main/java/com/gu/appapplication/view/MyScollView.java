/*
 * A ScrollView that reports large height changes to a SizeChangeListener. Each resize computes old
 * height minus new height and forwards it only when the absolute value is at least 200 pixels.
 */
package com.gu.appapplication.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScollView extends ScrollView {

    SizeChangeListener listener;

    public MyScollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setSizeChangeListener(SizeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        System.out.println("on size changed! " + (oldh - h));
        // Positive means the view shrank; e.g. 1200 to 700 gives 500, which is forwarded, while
        // 1200 to 1100 gives 100, which is not.
        int height = oldh - h;
        if (height >= 200) {
            if (listener != null) {
                listener.onHeightChange(height);
            }
        } else if (height <= -200) {
            if (listener != null) {
                listener.onHeightChange(height);
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
