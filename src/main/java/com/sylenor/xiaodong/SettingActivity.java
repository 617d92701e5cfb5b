/*
 * Runs the settings screen: back controls finish it, and the other rows open the about page, the
 * privacy page in WebH5Activity, or a share chooser with preset text. It also holds update
 * helpers. getServiceVersion fetches a plain-text version and compares it with the installed
 * versionName, showing a toast when they match or a download dialog when they differ, and
 * goAppPlay opens the app's market listing.
 */
package com.sylenor.xiaodong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.sylenor.xiaodong.privacy.WebH5Activity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.wangpeng.http.AsyncHttpUtil;

import fenshu.jisuanqi.yuyin.R;

import java.io.File;

import org.apache.http.Header;

public class SettingActivity extends Activity {

    /**
     * Set to this activity in onCreate; the click listener, HTTP callbacks and dialog builder all
     * use it.
     */
    Context context = null;
    private AsyncHttpUtil mAsyncHttpUtil = new AsyncHttpUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.activity_setting);

        dataInit();
        viewInit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void viewInit() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // One shared listener handles all four rows by view id.
        findViewById(R.id.setting_rela_about).setOnClickListener(onClick);
        findViewById(R.id.setting_rela_shared).setOnClickListener(onClick);
        findViewById(R.id.setting_linear_back).setOnClickListener(onClick);
        findViewById(R.id.setting_privacy).setOnClickListener(onClick);
    }

    public void dataInit() {

    }

    public View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setting_rela_about:
                    startActivity(new Intent(context, AboutActivity.class));
                    break;
                case R.id.setting_privacy:
                    startActivity(new Intent(SettingActivity.this, WebH5Activity.class).putExtra("url", AboutActivity.privacyUrl));
                    break;
                case R.id.setting_rela_shared:
                    shareMsg("好友分享", "分数高级计算器", "小伙伴快来下载分数高级计算器吧！", null);
                    break;
                case R.id.setting_linear_back:
                    finish();
                    break;
            }
        }
    };


    /**
     * With no image path the intent is sent as text/plain. With a path to an existing file it
     * becomes image/jpg and carries the file as EXTRA_STREAM, and a path that is not an existing
     * file leaves the intent with no MIME type.
     */
    public void shareMsg(String activityTitle, String msgTitle, String msgText, String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (imgPath == null || imgPath.equals("")) {
            intent.setType("text/plain");
        } else {
            File f = new File(imgPath);
            if (f.exists() && f.isFile()) {
                intent.setType("image/jpg");
                Uri u = Uri.fromFile(f);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        // NEW_TASK lets the chooser start even when the context is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, activityTitle));
    }

    public void goAppPlay() {
        // The market scheme plus this package's own name points at this app's store listing.
        String mAddress = "market://details?id=" + getPackageName();
        Intent marketIntent = new Intent("android.intent.action.VIEW");
        marketIntent.setData(Uri.parse(mAddress));
        startActivity(marketIntent);
    }

    public void getServiceVersion() {
        mAsyncHttpUtil.get("http://www.appupdate.example/yuyinjisuanqi2.html", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                // The body is decoded with the platform default charset and compared as-is, so a
                // trailing newline makes it differ from the installed version.
                String version = new String(body);
                Log.i("==获取成功==", statusCode + ":" + version);

                String version1 = getVersion();

                // Exact string comparison, not numeric: installed "1.0.0" against server "1.0.1"
                // opens the dialog, and so would a server value older than the installed one.
                if (version1.equals(version)) {
                    Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                } else {
                    showUpdate(version);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                Log.i("==获取失败==", "" + statusCode);
                Toast.makeText(context, "检测更新失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the installed versionName, or "1.0.0" if the package lookup throws.
     */
    public String getVersion() {
        try {
            PackageInfo pakageinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            Log.i("==当前版本==", pakageinfo.versionName);
            return pakageinfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "1.0.0";
    }

    /**
     * Cancel just dismisses the dialog; the download button hands the APK address to whatever app
     * handles VIEW for http links.
     */
    public void showUpdate(String version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.back_icon);
        builder.setTitle("检测更新");
        builder.setMessage("发现新版本:" + version);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("下载", new AlertDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appupdate.example/sylenor1.apk"));
                startActivity(intent);
            }
        });
        builder.show();
    }

}
