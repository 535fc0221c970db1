/*
 * Shows a recording dialog with three alternative panels and an animated image. The constructors
 * inflate audio_recording_layout and take the image's background as the animation. show() starts
 * the animation and hide() stops it and closes the dialog. The changeLayout methods switch which
 * panel is visible.
 */
package com.gu.appapplication.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gu.appapplication.R;

public class AudioRecorderDialog extends Dialog {
    private LinearLayout layout0;
    private LinearLayout layout1;
    private LinearLayout layout2;
    private AnimationDrawable animationDrawable;
    /**
     * Index (0, 1 or 2) of the panel last made visible; the changeLayout methods use it to skip
     * repeated switches.
     */
    private int lastshowindex = 0;

    public AudioRecorderDialog(Context context) { // 构造函数
        this(context, R.style.audio_dialog_style);
    }

    public AudioRecorderDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.audio_recording_layout);
        layout0 = (LinearLayout) findViewById(R.id.l0);
        layout1 = (LinearLayout) findViewById(R.id.l1);
        layout2 = (LinearLayout) findViewById(R.id.l2);
        ImageView iv = (ImageView) findViewById(R.id.imageView1);
        // The image's background must be an animation-list drawable, or this cast throws
        // ClassCastException.
        animationDrawable = (AnimationDrawable) iv.getBackground();
    }

    @Override
    public void show() {
        super.show();
        // Starting is posted to the view's queue, so it runs after show() returns and the window
        // is attached; AnimationDrawable.start() called earlier may not animate.
        layout0.post(new Runnable() {

            @Override
            public void run() {
                animationDrawable.start();
            }
        });
    }

    @Override
    public void hide() {
        animationDrawable.stop();
        // dismiss() is called rather than super.hide(), so hiding removes the dialog, and a later
        // show() starts it again.
        super.dismiss();
    }

    public void changeLayout1() {
        if (lastshowindex != 1) {
            layout0.setVisibility(View.GONE);
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.GONE);
            lastshowindex = 1;
        }
    }

    public void changeLayout2() {
        if (lastshowindex != 2) {
            layout0.setVisibility(View.GONE);
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.VISIBLE);
            lastshowindex = 2;
        }
    }

    /**
     * Because lastshowindex starts at 0, calling this before any other switch does nothing, and
     * the initial visibility comes from the layout resource.
     */
    public void changeLayout0() {
        if (lastshowindex != 0) {
            layout0.setVisibility(View.VISIBLE);
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.GONE);
            lastshowindex = 0;
        }
    }
}
