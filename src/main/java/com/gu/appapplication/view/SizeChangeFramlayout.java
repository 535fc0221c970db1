/*
 * A FrameLayout that reports large height changes to a SizeChangeListener. On each resize it
 * passes old height minus new height when that is at least 200 or at most -200 pixels.
 */
package com.gu.appapplication.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SizeChangeFramlayout extends FrameLayout {
    SizeChangeListener listener;

    public SizeChangeFramlayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setSizeChangeListener(SizeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        System.out.println("on size changed! " + (oldh - h));
        // E.g. 900 to 1500 gives -600 and is forwarded, while 900 to 850 gives 50 and is dropped.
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
        // The superclass call runs after the listener has been told of the change.
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
