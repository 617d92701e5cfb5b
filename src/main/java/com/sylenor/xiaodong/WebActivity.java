/*
 * Shows a full-screen WebView for the URL passed in the "url" intent extra and keeps link
 * navigation inside that view, except for links sent to an external app or dropped. onCreate
 * builds and configures the view, and a WebViewClient decides for each link whether to load it,
 * launch an activity or ignore it. A download listener hands files to DownloadUtils with an id
 * from a per-activity counter. Back presses walk the WebView history before closing the activity.
 */
package com.sylenor.xiaodong;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class WebActivity extends Activity {

    /**
     * Package-private; it stays null until onCreate runs, which is why onBackPressed checks it.
     */
    WebView webView;
    /**
     * Incremented before each download, so the first download gets id 1; ids are unique only
     * within this activity instance.
     */
    private int downloadId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        //设置不使用缓存，只从网络获取数据
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // A missing extra yields null, which is passed straight to loadUrl.
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);

        webView.setDownloadListener(mDownloadListener);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every branch ends by returning true, so WebView never handles a navigation
                // itself; contains() matches these markers anywhere in the URL, not only as the
                // scheme.
                if( url.contains("taobao://")  || url.contains("tmall://")){
                    // 淘宝/天猫的app协议链接不在WebView中加载
                }else if(url.contains("uland.taobao.com") && isAppInstalled("com.taobao.taobao")){
                    // Taken only when isAppInstalled finds the package, so the link opens in a
                    // fixed activity of that app instead of the WebView.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    ComponentName cn = new ComponentName("com.taobao.taobao", "com.taobao.browser.BrowserActivity");
                    intent.setComponent(cn);
                    WebActivity.this.startActivity(intent);
                    return true;
                }else{
                    // Other links load in this same view, which keeps them in the WebView history
                    // used by onBackPressed.
                    view.loadUrl(url) ;
                }
                return true;
            }
        });
    }

    /**
     * Copies every installed package name into a list and checks the argument against it; a null
     * package list gives false.
     */
    public boolean isAppInstalled(String uri) {
        PackageManager pm = getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                pName.add(pinfo.get(i).packageName);
            }
        }
        return pName.contains(uri);
    }

    protected DownloadListener mDownloadListener = (url, userAgent, contentDisposition, mimetype, contentLength) -> {
        downloadId ++;
        // The download runs through the DownloadUtils singleton, keyed by the id just incremented.
        DownloadUtils.getInstance(this).download(url ,downloadId);
        // The toast text passes the URL's file name, prefixed by a fixed string, through
        // getFileName a second time.
        Toast.makeText(this, StringUtils.getFileName("\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd"+StringUtils.getFileName(url)),Toast.LENGTH_SHORT).show();
    };

    @Override
    public void onBackPressed() {
        // Falls back to the default back behaviour once the page has no history left.
        if(webView != null && webView.canGoBack()){
            webView.goBack();
        }else{
            super.onBackPressed();
        }
    }
}
