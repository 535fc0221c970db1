package com.gu.imagescan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.gu.appapplication.controller.ImageLoader;

/**
 * Shows one picture of a health record full screen, by its URL (extra "url"): the bitmap the
 * record's grid put in the memory cache, or else a download (DownLoadBitmapTask, which caches it so
 * the grid finds it when it reloads on return).
 */
public class GridViewPreviewActivity extends Activity implements View.OnClickListener {
	private TouchImageView iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_preview_layout);
		findViewById(R.id.arrow_back_has_img).setOnClickListener(this);
		iv = (TouchImageView) findViewById(R.id.image);
		String url = getIntent().getStringExtra("url");
		Bitmap bm = ImageLoader.getInstance().getBitmapFromMemCache(url);
		if (bm != null && !bm.isRecycled()) {
			iv.setImageBitmap(bm);
		} else {
			new DownLoadBitmapTask(url, iv).execute();
		}
	}

	@Override
	protected void onDestroy() {
		// the bitmap may be the cache's, still shown by the grid: let go of it, never recycle it
		iv.setImageBitmap(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
