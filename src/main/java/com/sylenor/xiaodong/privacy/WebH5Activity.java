/*
 * Shows the page given by the "url" intent extra in a WebView, with an optional "title" extra as
 * the header text. While a page loads, the WebView is shrunk to 1 pixel high and a progress bar
 * tracks loading. 600 ms after a page finishes, the WebView goes back to full size, unless another
 * page has started by then. When loading reaches 100%, injected JavaScript sends the page body to
 * showSource, which keeps a tag-free, whitespace-free copy in content. Alipay and WeChat pay URLs
 * go to external apps, and host lookup, connect or timeout errors show an error panel whose button
 * rebuilds the WebView.
 */
package com.sylenor.xiaodong.privacy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylenor.xiaodong.MyApplication;

import fenshu.jisuanqi.yuyin.R;

/**
 * WebView 网页
 */
public class WebH5Activity extends Activity {
    private String detailUrl;
    private ProgressBar progressBar;
    /**
     * Overwritten by showSource on each full page load; starts empty.
     */
    private String content = "";
    private MyClickListener listener = new MyClickListener();
    private WebView webView;
    private ImageView imgBack, imgMenu;
    private TextView right;
    private LinearLayout detail_webview_error;
    private Button detail_error_refresh;
    private TextView tvTitle;
    private String title;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailUrl = getIntent().getStringExtra("url");
        // A missing or empty url finishes the activity before setContentView, so none of the view
        // fields get set.
        if (TextUtils.isEmpty(detailUrl)) {
            finish();
            return;
        }
        title = getIntent().getStringExtra("title");
        setContentView(R.layout.activity_h5);
        initHolder();
        initData();
        bindListener();
    }

    private void initHolder() {

        webView = (WebView) findViewById(R.id.x5StarsDetailwebView);
        tvTitle = findViewById(R.id.tvTitle);
        imgBack = findViewById(R.id.imgBack);
        right = findViewById(R.id.right);
        right.setVisibility(View.GONE);
        imgMenu = findViewById(R.id.imgMenu);
        imgMenu.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progressBar);
        detail_webview_error = findViewById(R.id.detail_webview_error);
        detail_error_refresh = findViewById(R.id.detail_error_refresh);
    }

    private void initData() {
        imgBack.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
        String userAgent = webView.getSettings().getUserAgentString();
        // Appends the token " xuanbao" to the default user agent, or uses "xuanbao" alone if there
        // is none, so pages can recognise this app.
        if (!TextUtils.isEmpty(userAgent)) {
            userAgent += " xuanbao";
        } else {
            userAgent = "xuanbao";
        }
        webView.getSettings().setUserAgentString(userAgent);
        // Returning true consumes long presses, which blocks the WebView's default selection and
        // context menu.
        webView.setOnLongClickListener(view -> true);
        buildWebview();
    }

    private void bindListener() {
        imgBack.setOnClickListener(listener);
        imgMenu.setOnClickListener(listener);
    }

    @SuppressLint("JavascriptInterface")
    private void buildWebview() {
        webView.setVisibility(View.VISIBLE);
        // A 1-pixel height keeps the WebView laid out below layoutTop but almost hidden until the
        // delayed task in onPageFinished restores MATCH_PARENT.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.layoutTop);
        webView.setLayoutParams(layoutParams);
        // Hiding the error panel here lets the retry button, which calls this method, reset the
        // screen.
        detail_webview_error.setVisibility(View.GONE);

        // Cached copies are used even when stale; the network is used only when nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webView.loadUrl(detailUrl);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(i);

                hideBottom();
                if (i == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                    // Three steps: declare a global content, fill it with the body's innerHTML,
                    // then pass it to the "local_obj" bridge registered below.
                    webView.loadUrl("javascript:var content = '';");
                    webView.loadUrl("javascript:(function(){var classobj= new Array();var classint=0;" +
                            "var tags=document.body;" +
                            "content=tags.innerHTML;})()");
                    webView.loadUrl("javascript:window.local_obj.showSource(content);");

                }
            }
        });
        webView.setWebViewClient(new MyWebViewClient());
        // The name must match window.local_obj in the script injected at 100% progress.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
    }

    //定时器判断网页加载时间
    private boolean finished = false;

    private void showErrorWebview() {
        webView.setVisibility(View.GONE);
        detail_webview_error.setVisibility(View.VISIBLE);
        detail_error_refresh.setVisibility(View.VISIBLE);
        detail_error_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildWebview();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是否触发按键为back键
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()
                && !webView.getUrl().equals("https://fuli.bianxianmao.com/product/mall/AINDEX/index.html")) {  // 这里处理返回键
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An empty hook called on every progress update; subclasses may override it.
     */
    protected void hideBottom() {

    }

    // 继承自Object的类
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            String regEx = "</?[^<]+>";
            // Strips anything shaped like a tag. For example, "<p>a b</p>" becomes "a b", and the
            // next step turns it into "ab".
            content = html.replaceAll(regEx, "").trim();
            // Removes every whitespace character, so the literal removed next is matched with its
            // spaces already gone.
            content = content.replaceAll("\\s*|\t", "");
            content = content.replace("varwrite_sceen_time=(+newDate());", "");
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Alipay URLs are handed to an external app through ACTION_VIEW; if nothing can handle
            // them, the exception becomes a toast. Returning true stops the WebView loading them
            // itself.
            if (url.startsWith("https://mclient.alipay.com/h") || url.startsWith("alipays://")) {
                try {
                    //处理支付宝相关url
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    startActivity(intent);

                } catch (Exception e) {
                    ToastTool.showToast("支付失败：" + e.getMessage());
                }
                return true;
            }
            // Unlike Alipay, a WeChat pay URL matches anywhere in the string, not only as a
            // prefix.
            if (url.contains("weixin://wap/pay")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    startActivity(intent);

                } catch (Exception e) {
                    ToastTool.showToast("支付失败：" + e.getMessage());
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(WebH5Activity.this.webView, url);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            finished = true;
            // Runs 600 ms later and only resizes if no new page started in between.
            MyApplication.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    if (finished) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutParams.addRule(RelativeLayout.BELOW, R.id.layoutTop);
                        WebH5Activity.this.webView.setLayoutParams(layoutParams);
                    }
                }
            }, 600);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            // Pages with this prefix skip both the super call and the collapse, leaving finished
            // and the layout as they were.
            if (s.startsWith("http://a.koudaionline.com/lucky.htm")) {
            } else {
                super.onPageStarted(webView, s, bitmap);
                finished = false;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.layoutTop);
                WebH5Activity.this.webView.setLayoutParams(layoutParams);
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only these three network errors show the error panel; other error codes leave the
            // page as it is.
            if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT) {
                showErrorWebview();
            }
        }
    }

    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Only the back image is handled; imgMenu is registered too, but it is hidden and its
            // clicks do nothing.
            if (view == imgBack) {
                WebH5Activity.this.onBackPressed();
            }
        }
    }

}
