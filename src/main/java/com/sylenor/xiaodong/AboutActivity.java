package com.sylenor.xiaodong;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 关于页面：应用名称和版本号，返回键关闭
 */
public class AboutActivity extends Activity {

    /**
     * 隐私政策页面，随应用打包在 assets 中
     */
    public static String privacyUrl = "file:///android_asset/privacy.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView about = new TextView(this);
        about.setGravity(Gravity.CENTER);
        about.setTextSize(20);
        String text = getApplicationInfo().loadLabel(getPackageManager()).toString();
        try {
            text += "\n版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        about.setText(text);
        setContentView(about);
    }
}
