/*
 * Screen that reads a map from the "videoDocList" extra, shows its onlineDocuCateName as the
 * title, and loads its onlineDocuCateLinkUrl in a web view with JavaScript enabled. Links are
 * opened in the same view, and the view is stopped and destroyed in onDestroy.
 */
package com.garrivik.wangxing;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Web page of a video source ("videoDocList": onlineDocuCateName is the title,
 * onlineDocuCateLinkUrl the page), played in the page itself.
 */
public class VideoShowPlayActivity extends Activity {
	TextView titleTV;
	WebView mWebView;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_show);
		// Unchecked cast: the extra has to be a HashMap that carries both keys below as strings.
		HashMap<String, Object> videoDoc = (HashMap<String, Object>) getIntent().getSerializableExtra("videoDocList");
		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText((String) videoDoc.get("onlineDocuCateName"));
		mWebView = (WebView) findViewById(R.id.webView);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// 视频在页面内播放，链接也在本页打开
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.loadUrl((String) videoDoc.get("onlineDocuCateLinkUrl"));
	}

	@Override
	protected void onDestroy() {
		// 离开时停止页面中的播放
		mWebView.stopLoading();
		// Destroyed before super.onDestroy; the view is not used after this point.
		mWebView.destroy();
		super.onDestroy();
	}
}
