/*
 * Shows the app's label and version name in one text view, with a back button that closes the
 * screen; privacyUrl is a public static that other screens read to open the bundled privacy page.
 */
package com.sylenor.xiaodong;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import fenshu.jisuanqi.yuyin.R;

/**
 * 关于页面：应用名称和版本号
 */
public class AboutActivity extends Activity {

    /**
     * 隐私政策页面，随应用打包在 assets 中
     */
    public static String privacyUrl = "file:///android_asset/privacy.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The label comes from the installed application info; if the version lookup fails, the
        // stack trace is printed and only the label is shown.
        String text = getApplicationInfo().loadLabel(getPackageManager()).toString();
        try {
            text += "\n版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_text)).setText(text);
    }
}
