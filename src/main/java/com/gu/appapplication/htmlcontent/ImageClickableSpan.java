package com.gu.appapplication.htmlcontent;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.gu.appapplication.data.DataManager;

import java.io.File;

/**
 * Opens the picture of an html image in the preview screen. The picture is looked up where
 * HtmlImageTaskGetter saves it: the picture directory, under the url's last path segment.
 */
public class ImageClickableSpan extends ClickableSpan {

	private Context context;
	private String filepath;

	public ImageClickableSpan(Context context, String url) {
		this.context = context;
		filepath = DataManager.getInstance().getPicPath() + File.separator + url.substring(url.lastIndexOf("/") + 1);
	}

	@Override
	public void onClick(View widget) {
		File f = new File(filepath);
		if (f.isFile()) {
			// The preview screen belongs to the imagescan package, which is built on top of this one.
			Intent intent = new Intent();
			intent.setClassName(context, "com.gu.imagescan.SimplePreviewActivity");
			intent.putExtra("from", "fromlocal");
			intent.putExtra("bitmapkey", filepath);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			Toast.makeText(context, "图片下载失败或者已经被删除", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
	}

}
