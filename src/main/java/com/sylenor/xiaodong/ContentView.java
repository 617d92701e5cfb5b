/*
 * Builds, entirely in code, a vertical screen: a 48dp title bar holding a back image and a
 * one-line title, above an area where a WebView fills the space and a ProgressBar sits centered
 * over it. Every constructor runs init, so the child views exist before any public method is
 * called. setTitle, loadUrl and the two progress toggles then act on the fields init filled, and
 * ignore null arguments. The title starts as the app's own label, and the back image finishes the
 * hosting activity.
 */
package com.sylenor.xiaodong;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenshu.jisuanqi.yuyin.R;

public class ContentView extends LinearLayout {

    /**
     * Tag set on the WebView so other code can find it with findViewWithTag.
     */
    public static final String WEB_TAG = "webview";
    private TextView textTitle;
    private ImageView imageView;
    private WebView mWebView;
    private ProgressBar mProgressBar;

    public ContentView(Context context) {
        super(context);
        init(context);
    }

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setTitle(String title) {
        if ((textTitle != null) && (title != null)) {
            textTitle.setText(title);
        }
    }

    public void loadUrl(String url) {
        if ((mWebView != null) && (url != null)) {
            mWebView.loadUrl(url);
        }
    }

    public void showProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(VISIBLE);
        }
    }

    public void hideProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(GONE);
        }
    }

    protected void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        textTitle = new TextView(context);
        // 48dp is converted to pixels so the bar keeps the same physical height at any screen
        // density; at density 2.0 it becomes 96px.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, dp2px(context, 48));
        textTitle.setLayoutParams(params);
        textTitle.setBackgroundColor(Color.RED);
        textTitle.setGravity(Gravity.CENTER_VERTICAL);
        // Padding is given in raw pixels, not dp, unlike the bar height.
        textTitle.setPadding(10, 10, 10, 10);
        textTitle.setTextSize(18);
        textTitle.setTextColor(Color.WHITE);
        textTitle.setMaxEms(16);
        // Together with the single-line setting, a long title is cut at its end with an ellipsis
        // instead of wrapping.
        textTitle.setEllipsize(TextUtils.TruncateAt.END);
        textTitle.setSingleLine(true);
        textTitle.setText(getApplicationName(context));
        imageView = new ImageView(context);
        imageView.setBackgroundColor(Color.RED);
        imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, dp2px(context, 48)));
        imageView.setImageResource(R.drawable.back_icon);
        // The handler casts the Context to Activity and finishes it, so this view needs to be
        // built with an Activity context.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) context).finish();
            }
        });
        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The image is added before the title, so the back button sits at the left of the bar.
        titleLayout.addView(imageView);
        titleLayout.addView(textTitle);
        addView(titleLayout);
        RelativeLayout contentLayout = new RelativeLayout(context);
        contentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentLayout);
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout.LayoutParams mWebParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mProgressBar = new ProgressBar(context);
        mWebView = new WebView(context);
        mWebView.setTag(WEB_TAG);
        // The WebView is added before the ProgressBar because RelativeLayout draws later children
        // on top, which keeps the spinner visible above the page.
        contentLayout.addView(mWebView, mWebParams);
        contentLayout.addView(mProgressBar, mParams);
    }

    /**
     * applyDimension returns a float that the cast truncates; 48dp at density 1.5 gives exactly
     * 72.
     */
    protected int dp2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Looks up the ApplicationInfo for the context's own package name with no flags, and returns
     * the label the PackageManager reports for it.
     */
    protected String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

}
