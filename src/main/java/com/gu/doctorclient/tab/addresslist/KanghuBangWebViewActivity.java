/*
 * Opens the URL passed in the "url" extra in a WebView that is created in code and placed in a
 * frame. Links load in the same WebView, except a URL containing a fixed marker, which opens
 * PersonDetailActivity instead and closes this screen. A progress bar shows while a page loads,
 * and the back key steps through web history before leaving.
 */
package com.gu.doctorclient.tab.addresslist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gu.doctorclient.R;

public class KanghuBangWebViewActivity extends Activity implements
		View.OnClickListener {
	private WebView mWebview;
	private ImageView arrow_back;
	private ProgressBar pb;
	private FrameLayout container_fl;
	private String url;
	private TextView title_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("webview oncreate!!!");
		setContentView(R.layout.kanghubang_webview_layout);
		pb = (ProgressBar) this.findViewById(R.id.pb);
		pb.setVisibility(View.GONE);
		container_fl = (FrameLayout) this.findViewById(R.id.container_fl);
		arrow_back = (ImageView) this.findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);

		url = getIntent().getStringExtra("url");
		System.out.println("resultstr=" + url);
		// Created with the activity context and added in code, so onDestroy can detach it and
		// destroy it.
		mWebview = new WebView(this);
		container_fl.addView(mWebview);

		mWebview.getSettings().setUseWideViewPort(true);
		mWebview.getSettings().setLoadWithOverviewMode(true);

		mWebview.getSettings().setJavaScriptEnabled(true);

		mWebview.setWebChromeClient(new BuyWebViewClient());
		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("TAG", "TOUCH URL=" + url);
				// Returning true in both branches means this method decides every navigation.
				// Ordinary links are loaded by hand; a link containing the marker starts
				// PersonDetailActivity with a fixed id and finishes this screen.
				if (url.indexOf("abcde") == -1) {
					view.loadUrl(url);
				} else {
					Log.e("TAG", "跳到医生中间页");
					Intent intent = new Intent(getApplicationContext(),
							PersonDetailActivity.class);
					intent.putExtra("id", "237");
					// CLEAR_TOP with SINGLE_TOP reuses an existing PersonDetailActivity and closes
					// the activities above it instead of stacking a new copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				}
				return true;
			}
		});
		if (url != null) {
			mWebview.loadUrl(url);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		container_fl.removeAllViews();
		mWebview.destroy();
		mWebview = null;
	}

	@Override
	public void onBackPressed() {
		// The back key walks back through pages inside the WebView and closes the activity only
		// when there is no history left.
		if (mWebview.canGoBack()) {
			mWebview.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.arrow_back) {
			finish();
		}
	}

	class BuyWebViewClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The bar is shown for progress 1 to 99 and hidden at 100; a report of 0 changes
			// nothing.
			if (newProgress > 0 && newProgress < 100) {
				if (pb.getVisibility() == View.GONE) {
					pb.setVisibility(View.VISIBLE);
				}
				pb.setProgress(newProgress);
			} else if (newProgress == 100) {
				pb.setVisibility(View.GONE);
			}
		}

		@Override
		public void onReceivedTouchIconUrl(WebView view, String url,
				boolean precomposed) {
			super.onReceivedTouchIconUrl(view, url, precomposed);
		}
	}

}
