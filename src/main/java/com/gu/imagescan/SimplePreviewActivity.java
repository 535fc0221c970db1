/*
 * Shows one image full-screen, loaded either from a local path or as the original of a server
 * image message. The activity opens on a placeholder layout that has only a back arrow. When the
 * load returns a usable bitmap, it switches to the image layout, wires that layout's back arrow
 * and keeps the bitmap so onDestroy can recycle it. If the load yields nothing, the placeholder
 * stays.
 */
package com.gu.imagescan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.gu.appapplication.AppApplication;
import com.gu.appapplication.controller.ImageLoader;

public class SimplePreviewActivity extends Activity implements View.OnClickListener {
	TouchImageView iv;
	Bitmap bm = null;
	ImageView arrow_back_has_img;
	ImageView arrow_back_no_img;
	AppApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (AppApplication) getApplication();

		setContentView(R.layout.simple_preview_nopic_layout);

		arrow_back_no_img = (ImageView) findViewById(R.id.arrow_back_no_img);
		arrow_back_no_img.setOnClickListener(this);

		// The from extra picks the source: fromlocal loads bitmapkey as a file path, and
		// fromserver uses the message held by the application. Any other value loads nothing.
		String fromlocal = getIntent().getStringExtra("from");
		if (fromlocal.equals("fromlocal")) {
			System.out.println("-----本地加载------");
			String bitmapkey = getIntent().getStringExtra("bitmapkey");
			System.out.println("-----bitmapkey=" + bitmapkey);
			ImageLoader.getInstance().loadNativeImageBig(bitmapkey,
					new ImageLoader.NativeImageCallBack() {

						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							if (bitmap != null && !bitmap.isRecycled()) {
								setContentView(R.layout.simple_preview_layout);
								arrow_back_has_img = (ImageView) findViewById(R.id.arrow_back_has_img);
								arrow_back_has_img
										.setOnClickListener(SimplePreviewActivity.this);

								iv = (TouchImageView) findViewById(R.id.image);
								iv.setImageBitmap(bitmap);
								bm = bitmap;
							}

						}

					});
		} else if (fromlocal.equals("fromserver")) {

			System.out.println("-----网络加载------");
			// With no stored message, no load starts and the placeholder remains.
			AVIMImageMessage msg = application.getTempMSG();
			if (msg != null) {
				ImageLoader.getInstance().loadFromServerOriginalImage(msg,
						new ImageLoader.ServerImageCallBack() {

							@Override
							public void onImageLoader(Bitmap bitmap, String url) {
								if (bitmap != null && !bitmap.isRecycled()) {
									setContentView(R.layout.simple_preview_layout);
									arrow_back_has_img = (ImageView) findViewById(R.id.arrow_back_has_img);
									arrow_back_has_img
											.setOnClickListener(SimplePreviewActivity.this);

									iv = (TouchImageView) findViewById(R.id.image);
									iv.setImageBitmap(bitmap);
									bm = bitmap;
								}
							}
						});
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The image is detached from the view before the bitmap is recycled, so the view never
		// draws a recycled bitmap.
		super.onDestroy();
		if (iv != null) {
			iv.setImageBitmap(null);
			iv.setVisibility(View.GONE);
		}
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
			bm = null;
		}
		iv = null;
	}

	@Override
	public void onClick(View v) {
		// Each layout has its own back arrow, and both close the activity.
		if (v.getId() == R.id.arrow_back_no_img) {
			System.out.println("onclicked return!");
			finish();
		} else if (v.getId() == R.id.arrow_back_has_img) {
			finish();
		}
	}
}
