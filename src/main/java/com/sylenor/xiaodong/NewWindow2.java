/*
 * Shows a single web page in a ContentView with its own title and progress bar, loading the "url"
 * extra or a default page. The WebView keeps every navigation and every new-window request inside
 * itself, and it always denies geolocation. Downloads go to DownloadUtils with a counter that
 * starts at a random value and rises by one per download, and a toast shows the file name.
 */
package com.sylenor.xiaodong;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Random;

public class NewWindow2 extends AppCompatActivity {
	
	private WebView mWebView;
	private ContentView mContentView;
	private long exitTime = 0;
	

	
	private int downloadId;
	private String appCachePath;

	private String default_url = "http://m.webpage.example/zrw/";
	
	private String downloadDescription;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Seeds the counter from the clock so ids from separate openings of this screen are
		// unlikely to repeat.
		downloadId = Math.abs(new Random(System.currentTimeMillis()).nextInt());
		
		mContentView = new ContentView(this);
		setContentView(mContentView);
		// The WebView is located by the tag that ContentView gives it.
		mWebView = (WebView) mContentView.findViewWithTag(ContentView.WEB_TAG);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		mWebView.getSettings().setAppCachePath(appCachePath);

		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.setHorizontalScrollBarEnabled(false);

		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.setDownloadListener(mDownloadListener);

		// A passed "url" loads straight into the WebView; without it the default page goes through
		// ContentView's own loadUrl.
		if (getIntent().hasExtra("url"))
			mWebView.loadUrl(getIntent().getStringExtra("url"));
		else
			mContentView.loadUrl(default_url);


	}


	protected WebChromeClient mWebChromeClient = new WebChromeClient() {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Cuts the title at the marker phrase, so "ABC是真的吗？" becomes "ABC"; titles without it
			// are used whole.
			if(title.contains("是真的吗")){
				downloadDescription = title.substring(0,title.indexOf("是真的吗"));
			}else{
				downloadDescription = title;
			}
			mContentView.setTitle(downloadDescription);

		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);

			// Net effect: progress of 90 or more hides the bar, anything lower shows it, so 95
			// hides and 40 shows.
			mContentView.showProgressBar();
			if (newProgress >= 90) {
				mContentView.hideProgressBar();
			} else {
				mContentView.showProgressBar();
			}
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
		}

		@Override
		public void onGeolocationPermissionsHidePrompt() {
			super.onGeolocationPermissionsHidePrompt();
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// Denies the location request for this origin and does not remember the answer, so
			// later requests prompt again.
			callback.invoke(origin, false, false);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

			// new windows are opened in the same WebView
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			// A page's new-window request is rendered into this same WebView, replacing the
			// current page.
			transport.setWebView(mWebView);
			resultMsg.sendToTarget();
			return true;
		}

	};

	protected WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link loads in this view; returning true tells the WebView the load has already
			// been handled.
			view.loadUrl(url);
			return true;
		}

	};

	protected DownloadListener mDownloadListener = new DownloadListener() {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			// Incremented before use, so the random start value itself is never used as a download
			// id.
			downloadId++;
			DownloadUtils.getInstance(NewWindow2.this).download(url, downloadId);
			// For ".../app.apk" the inner call gives "app.apk". The outer call then receives
			// "开始下载app.apk", which already ends in .apk and has no slash, so the toast shows it
			// unchanged.
			Toast.makeText(NewWindow2.this, StringUtils.getFileName("开始下载" + StringUtils.getFileName(url)), Toast.LENGTH_SHORT)
					.show();
		}
	};
	
}
