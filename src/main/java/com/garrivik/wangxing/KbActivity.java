/*
 * Opens the forum's search page in a hidden WebView, fills its search box with the key passed in
 * and submits it, then shows the result pages with some site controls hidden. Page loads drive
 * everything: onPageFinished runs the search script on the first page and the hiding script on
 * each later one, and it updates the title button. Progress goes to a spinner dialog that closes
 * at 100 percent. Back navigation from a results page ends the screen.
 */
package com.garrivik.wangxing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.umeng.message.PushAgent;

import java.io.File;

public class KbActivity extends Activity{
	private WebView wbView;
	private ProgressDialog pd;
	private Handler handler;
	String searchKey;
	String cateName;
	String initURL;
	String secURL; 
	private Button btnView;
	int level = 0;
	@SuppressWarnings("deprecation")
	@SuppressLint("JavascriptInterface")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kb);

		wbView = (WebView) findViewById(R.id.wbView);
		// JavaScript must be on for the scripts injected through loadUrl; the cache is skipped so
		// each page is fetched anew.
		wbView.getSettings().setJavaScriptEnabled(true);
		wbView.setHorizontalScrollBarEnabled(false);//水平不显示
		wbView.setVerticalScrollBarEnabled(false); //垂直不显示
		wbView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		btnView  =(Button) findViewById(R.id.btnTitle);
		Intent intent = getIntent();
		searchKey = intent.getStringExtra("kbSearchKey");
		cateName = intent.getStringExtra("kbcateName");
		btnView.setText(cateName);
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在加载...");
		pd.show();
		
		initURL = "http://bbs.badmintoncn.com/search.php?mod=forum";
		// Address prefix of a results page; onKeyDown and onPageFinished use it to tell results
		// from other pages.
		secURL ="http://bbs.badmintoncn.com/search.php?mod=forum&searchid=";
		// The WebView stays hidden until a page other than the search form finishes, so the form
		// being filled in is never seen.
		wbView.setVisibility(View.INVISIBLE);
		wbView.loadUrl(initURL);
		wbView.addJavascriptInterface(new KbActivity.JavascriptInterface(KbActivity.this),
				"imagelistner");
		
		wbView.addJavascriptInterface(new MyJavaScript(), "HTMLOUT");
		wbView.setWebViewClient(new HelloWebViewClient());
		wbView.setWebChromeClient(new WebViewChromeClient());

		// Message 0 shows the dialog and 1 hides it; other codes are ignored.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 0:
					pd.show();
					break;
				case 1:
					pd.hide();
					break;
				}
			}
		};
		
		PushAgent.getInstance(KbActivity.this).onAppStart();
	}

	
	/**
	 * Types the key into the search form and clicks submit; called once the search page has
	 * loaded. For the key a"b the script receives "a\"b", and a null key is typed as the text
	 * null.
	 */
	private void submitSearch() {
		// escape the key so it stays inside the JS string literal
		String key = searchKey == null ? "null" : searchKey.replace("\\", "\\\\")
				.replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n");
		wbView.loadUrl("javascript:(function(){ "
				+ " document.getElementById(\"scform_srchtxt\").value = \""+key+"\"; " 
				+"		document.getElementById(\"scform_submit\").click();"
				+ "					})()");
	}
	
	/**
	 * Hides the quick-post box, search box and submit button when present. It also hides every
	 * link whose text contains any of the listed labels, so only the content shows.
	 */
	private void hideSiteControls() {
		wbView.loadUrl("javascript:(function(){ "
				+ "  var v;"
				+"       v = document.getElementById(\"fastpostmessage\"); if(v != null){ document.getElementById(\"fastpostmessage\").style.visibility = \"hidden\";}"
				+"		v = document.getElementById(\"scform_srchtxt\"); if(v != null){ document.getElementById(\"scform_srchtxt\").style.visibility = \"hidden\";}"
				+"		v = document.getElementById(\"scform_submit\"); if(v != null){ document.getElementById(\"scform_submit\").style.visibility = \"hidden\";}"
					+"           var arrAll=document.getElementsByTagName(\"A\");  "
					+ " for (i=0;i <arrAll.length;i++)  "
					+ " {"
					+ "     if((arrAll[i].innerHTML.indexOf('首页') != -1)||(arrAll[i].innerHTML.indexOf('登录') != -1)||(arrAll[i].innerHTML.indexOf('注册') != -1)||(arrAll[i].innerHTML.indexOf('标准版') != -1)||(arrAll[i].innerHTML.indexOf('触屏版') != -1)||(arrAll[i].innerHTML.indexOf('电脑版') != -1)||(arrAll[i].innerHTML.indexOf('客户端') != -1))"
					+ "     { "
					+ "     		arrAll[i].style.display = 'none';"
					+ "   }"
					+ " } "
					+ "					})()");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (wbView != null) {
			// On a results page, back ends the screen rather than returning to the search form,
			// which would run the search again. On other pages it steps back in history; with no
			// history the key gets the default handling.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && wbView.canGoBack()) {
				if(wbView.getUrl().contains(secURL)){
					finish();
				}else{
					wbView.goBack(); // goBack()表示返回WebView的上一页面
				}
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		// While the WebView is null, the key is consumed and nothing happens.
		return true;
	}

	/**
	 * Walks the folder depth first, deleting each child whose lastModified value is below numDays,
	 * and returns how many deletions succeeded. A folder is deleted only if it is empty by then.
	 * Any exception is printed and the count so far is returned.
	 */
	private int clearCacheFolder(File dir, long numDays) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, numDays);
					}
					if (child.lastModified() < numDays) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}

	@Override
	protected void onDestroy() {
		// Loading is stopped before the WebView is destroyed, and both happen before
		// super.onDestroy.
		wbView.stopLoading();
		wbView.destroy();
		super.onDestroy();
	}
	/**
	 * Exposed to page scripts as imagelistner; openImage logs the address it is given.
	 */
	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		public void openImage(String img) {
			System.out.println(img);
			Intent intent = new Intent();
			intent.putExtra("image", img);
			Log.i("imgURL", img);
			System.out.println(img);
		}
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("URL", url);
			WebSettings webSettings = view.getSettings();
			// Network images are blocked on each navigation.
			webSettings.setBlockNetworkImage(true);
			// Only the forum's own pages open here, where the bridges are; a link to any other site
			// is not followed.
			if (Uri.parse(initURL).getHost().equals(Uri.parse(url).getHost())) {
				view.loadUrl(url);
			}
			// Returning true means the WebView never loads the URL on its own; only the explicit
			// loadUrl above does.
			return true;
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The title button shows just the category name on results pages, and a details prefix
			// on other pages.
			if(!url.contains(secURL)){
				btnView.setText("详细信息-"+ cateName);
			}else{
				btnView.setText( cateName);
			}
			
			// Only the exact search page address triggers the search; every other page is cleaned
			// up and revealed.
			if(url.equals(initURL)){
				submitSearch();
			}else{
				hideSiteControls();
				wbView.setVisibility(View.VISIBLE);
			}
			
		}
	}

	private class WebViewChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The dialog closes when progress reaches 100.
			pd.setProgress(newProgress);
			if (newProgress == 100) {
				pd.dismiss();
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	/**
	 * Exposed as HTMLOUT; showHTML logs whatever HTML a page script hands it.
	 */
	private class MyJavaScript {

		public void showHTML(String html) {
			Log.d("HTML", html);
		}

	}

	
}
