package com.gu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gu.appapplication.controller.ImageLoader;
import com.gu.appapplication.htmlcontent.DrawableCul;

/**
 * TextView showing html. Pictures come from the ImageLoader memory cache; a picture not yet cached
 * is shown as the default placeholder and fetched by DownloadPicTask, which renders the text again
 * once it is cached.
 */
public class RichText extends TextView {

	public RichText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRichText(String html) {
		setText(Html.fromHtml(html, new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				Bitmap bm = ImageLoader.getInstance().getBitmapFromMemCache(source);
				if (bm == null) {
					new DownloadPicTask(getContext(), RichText.this, source).execute();
					return null;
				}
				Drawable d = new BitmapDrawable(getResources(), bm);
				// Fits the picture to the text width, never enlarging it.
				int max = getWidth() > 0 ? getWidth() - getPaddingLeft() - getPaddingRight()
						: getResources().getDisplayMetrics().widthPixels;
				int width = Math.min(bm.getWidth(), max);
				d.setBounds(0, 0, width, DrawableCul.getInstance().getHeight(width, d));
				return d;
			}
		}, null));
	}

}
