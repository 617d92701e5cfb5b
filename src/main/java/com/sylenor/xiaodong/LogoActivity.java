/*
 * Launch screen that gates startup on privacy consent and storage and phone permissions, then
 * loads a remote ad configuration and shows a splash ad before opening NewMainPageActivity.
 * onCreate fills the static CommonData fields through initData before anything reads them. It then
 * either shows the privacy dialog and has the PermissionHelper request permissions, or goes
 * straight to the success path. Both permission outcomes lead into viewInit; on success it fetches
 * the config on a ThreadPool worker, stores the matching values in preferences and AdHelper
 * statics, then returns to the UI thread to show the splash. The isClick and isClose flags, shared
 * by the splash callback and onResume/onPause, decide when a clicked ad hands control to the main
 * page.
 */
package com.sylenor.xiaodong;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.sylenor.xiaodong.adcommon.AdHelper;
import com.sylenor.xiaodong.adcommon.TTAdManagerHolder;
import com.sylenor.xiaodong.adcommon.util.CommonData;
import com.sylenor.xiaodong.adcommon.util.PreferencesUtils;
import com.sylenor.xiaodong.adcommon.util.ThreadPool;
import com.sylenor.xiaodong.permission.PermissionHelper;
import com.sylenor.xiaodong.permission.PermissionInterface;
import com.sylenor.xiaodong.privacy.PrivacyDialog;
import com.umeng.analytics.MobclickAgent;

import fenshu.jisuanqi.yuyin.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogoActivity extends Activity implements PermissionInterface {

    Context context = null;

    private SharedPreferences sp = null;
    private SharedPreferences.Editor spe = null;

    /**
     * Set to true only when the matched config entry has first_load_ad exactly equal to "true"; it
     * is written from the worker thread in viewInit.
     */
    public boolean firstLoadShowAd = false;

    /**
     * isClick records that the splash ad was clicked or closed; isClose is true only while the
     * activity is resumed (set in onResume, cleared in onPause), so together they detect the
     * return from an ad click.
     */
    private boolean isClick = false;
    private boolean isClose = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        context = this;
        // Must run before viewInit and initAd, which read the version, channel and screen height
        // it stores in CommonData.
        initData();
        mPermissionHelper = new PermissionHelper(this,this);
        // Only the three permissions from getPermissionsNeeded decide whether the privacy dialog
        // appears; when all are already granted, the dialog and the request are skipped.
        if (mPermissionHelper.lacksPermissions(getPermissionsNeeded())){
            PrivacyDialog.showPrivacyDialog(this, AboutActivity.privacyUrl, new PrivacyDialog.IPrivacyAgreeListener() {
                @Override
                public void onClick(boolean isAgreePrivacy) {
                    if (isAgreePrivacy) {
                        mPermissionHelper.requestPermissions();
                    } else {
                        // Declining the privacy policy closes the launch screen without requesting
                        // any permission.
                        finish();
                    }
                }
            });
        } else {
            requestPermissionsSuccess();
        }
    }

    /**
     * With isSuccess true it starts the config fetch and splash; with false it shows a
     * non-cancelable dialog whose exit button finishes the activity and whose confirm button
     * requests permissions again, which can lead back here.
     */
    private void viewInit(boolean isSuccess) {
        if(isSuccess) {
            // These four keys are cleared synchronously on the UI thread, before the worker
            // starts.
            PreferencesUtils.putString(this,"check_info_gdt","");
            PreferencesUtils.putString(this,"check_info","");

            PreferencesUtils.putString(this,"gdt_splash","");
            PreferencesUtils.putString(this,"gdt_banner","");

            ThreadPool.execute(() -> {
                // Channel flags and delay are reset first, so values from an earlier launch do not
                // survive when no entry matches or the request fails; the ID and key entries below
                // are not reset and keep earlier values when absent.
                PreferencesUtils.putString(this,"forum_channel","");
                PreferencesUtils.putString(this,"gdt_channel","");
                PreferencesUtils.putString(this,"gdt_banner_channel","");
                PreferencesUtils.putString(this,"tou_channel","");
                PreferencesUtils.putString(this,"tou_banner_channel","");
                PreferencesUtils.putString(this,"delay_time","");
                try {
                    // Fetch the remote ad configuration and apply the entry matching this version and channel
                    OkHttpClient okHttpClient = new OkHttpClient();
                    Request request = new Request.Builder().url("https://conf.config-server.example/app/android/com.yima.dayima/xbwl/com.lingke.xiaoshuang/fenshucalculator.txt").get().build();
                    // execute() blocks until the response arrives, which is why this runs on the
                    // ThreadPool worker rather than the UI thread.
                    Response response = okHttpClient.newCall(request).execute();
                    String tmpString = response.body().string();
                    JSONArray jsonArray = new JSONArray(tmpString);
                    for(int i=0;i<jsonArray.length();i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String version = jsonObject.getString("version");
                        String channel = jsonObject.getString("channel");
                        // The version field is a comma-wrapped list: with LOCAL_VERSION "2.1", the
                        // field ",2.0,2.1," matches, while "2.1" alone or ",2.10," does not. The
                        // channel test is a plain substring check against channelId.
                        if(version.contains("," + CommonData.LOCAL_VERSION + ",")) {
                            if(channel.contains(CommonData.channelId)) {
                                PreferencesUtils.putString(this,"check_info",channel);

                                if(jsonObject.has("gdt_channel") && jsonObject.getString("gdt_channel").contains(CommonData.channelId)) {
                                    PreferencesUtils.putString(this,"gdt_channel",jsonObject.getString("gdt_channel"));
                                }
                                if(jsonObject.has("gdt_banner_channel") && jsonObject.getString("gdt_banner_channel").contains(CommonData.channelId)) {
                                    PreferencesUtils.putString(this,"gdt_banner_channel",jsonObject.getString("gdt_banner_channel"));
                                }
                                if(jsonObject.has("tou_channel") && jsonObject.getString("tou_channel").contains(CommonData.channelId)) {
                                    PreferencesUtils.putString(this,"tou_channel",jsonObject.getString("tou_channel"));
                                }
                                if(jsonObject.has("tou_banner_channel") && jsonObject.getString("tou_banner_channel").contains(CommonData.channelId)) {
                                    PreferencesUtils.putString(this,"tou_banner_channel",jsonObject.getString("tou_banner_channel"));
                                }

                                if(jsonObject.has("delay_time")) {
                                    PreferencesUtils.putString(this,"delay_time",jsonObject.getString("delay_time"));
                                }
                                if(jsonObject.has("gdt_splash_id")) {
                                    PreferencesUtils.putString(this,"gdt_splash_id",jsonObject.getString("gdt_splash_id"));
                                }
                                if(jsonObject.has("gdt_banner_id")) {
                                    PreferencesUtils.putString(this,"gdt_banner_id",jsonObject.getString("gdt_banner_id"));
                                }
                                if(jsonObject.has("gdt_appkey")) {
                                    PreferencesUtils.putString(this,"gdt_appkey",jsonObject.getString("gdt_appkey"));
                                }
                                if(jsonObject.has("toutiao_splash_id")) {
                                    PreferencesUtils.putString(this,"toutiao_splash_id",jsonObject.getString("toutiao_splash_id"));
                                    AdHelper.toutiao_splash_id = jsonObject.getString("toutiao_splash_id");
                                }
                                if(jsonObject.has("toutiao_banner_id")) {
                                    PreferencesUtils.putString(this,"toutiao_banner_id",jsonObject.getString("toutiao_banner_id"));
                                    AdHelper.toutiao_banner_id = jsonObject.getString("toutiao_banner_id");
                                }
                                if(jsonObject.has("toutiao_app_key")) {
                                    PreferencesUtils.putString(this,"toutiao_app_key",jsonObject.getString("toutiao_app_key"));
                                    AdHelper.toutiao_app_key = jsonObject.getString("toutiao_app_key");
                                    if(!TextUtils.isEmpty(AdHelper.toutiao_app_key)) {
                                        // The Toutiao SDK is initialized here, on the worker
                                        // thread, and only when a non-empty app key arrives.
                                        TTAdManagerHolder.init(this);
                                    }
                                }

                                if(jsonObject.has("skip_percent")) {
                                    // A non-numeric value throws NumberFormatException, caught
                                    // below, which skips every later field of this entry.
                                    PreferencesUtils.putInt(this,"skip_percent",Integer.parseInt(jsonObject.getString("skip_percent")));
                                }
                                if(jsonObject.has("first_load_ad") && jsonObject.getString("first_load_ad").equals("true")) {
                                    firstLoadShowAd = true;
                                }
                            }
                            // The loop stops at the first version match even if its channel test
                            // failed, so later entries for the same version are never examined.
                            break;
                        }
                    }
                } catch (Exception ex) {
                    // Any network, parse or JSON error is only logged; preferences keep whatever
                    // was written before the failure.
                    ex.printStackTrace();
                }
                // initAd runs whether or not the fetch succeeded, and it must run on the UI thread
                // because it adds views.
                runOnUiThread(() -> {
                    initAd();
                });
            });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("应用缺少相应的权限,请授予权限后继续");
            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                    mPermissionHelper.requestPermissions();
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Adds the splash layout on top of the existing content and asks AdHelper to fill its
     * layoutAction container.
     */
    private void initAd() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_splash_ad,null);
        RelativeLayout layoutAction = (RelativeLayout) view.findViewById(R.id.layoutAction);
        // The ad area takes five sixths of the screen height read in initData, using integer
        // division; for example, 1920 * 5 / 6 = 1600 px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                CommonData.screenHeight * 5 / 6);
        addContentView(view,layoutParams);
        AdHelper.getInstance().showSplash(layoutAction, (adName, event, errorCode) -> {
            // A click only marks isClick; navigation waits until onResume sees the activity come
            // back to the front.
            if("click".equals(event)) {
                isClick = true;
            } else if("closed".equals(event)) {
                // On close, navigation happens here only if isClose is true, that is, only while
                // the activity is currently resumed.
                isClick = true;
                if(isClick && isClose) {
                    jumpToNextPage();
                }
            } else {
                // Every other event name leads straight to the main page.
                jumpToNextPage();
            }
        });
    }

    private void jumpToNextPage() {
        startActivity(new Intent(context, NewMainPageActivity.class));
        // Finishing removes the launch screen from the back stack, so Back from the main page does
        // not return here.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // isClose is set before the check, so a resume after an ad click triggers navigation.
        isClose = true;
        if(isClick && isClose) {
            // The jump is posted 10 ms later through the application handler; the task clears
            // isClose before jumping.
            MyApplication.runOnUiThreadDelay(()->{
                isClose = false;
                jumpToNextPage();
            }, 10);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground, for example when an ad click opens another screen, clears
        // isClose so the close event alone cannot navigate.
        isClose = false;
        MobclickAgent.onPause(this);
    }

    /**
     * Populates the static CommonData fields shared with the ad helpers: version name and code,
     * package name, channel from the UMENG_CHANNEL meta-data, screen size and density, and an
     * album directory path.
     */
    private void initData() {
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            CommonData.LOCAL_VERSION = pi.versionName;
            CommonData.LOCAL_VERSION_CODE = pi.versionCode;
            CommonData.PACKAGENAME = pi.packageName;
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            CommonData.channelId = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged; the version, package and channel fields then keep
            // their previous values.
            e.printStackTrace();
        }
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        CommonData.screenWidth = mDisplayMetrics.widthPixels;
        CommonData.screenHeight = mDisplayMetrics.heightPixels;
        CommonData.screenDesiny = mDisplayMetrics.density;

        // The album path goes under the external storage directory when it is mounted, otherwise
        // under a fixed fallback path; both end with the package name and a slash.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            CommonData.ALBUM_PATH = Environment.getExternalStorageDirectory() + "/xuanbao/" + this.getPackageName() + "/";
        } else {
            CommonData.ALBUM_PATH = "/mnt/emmc/xuanbao/" + this.getPackageName() + "/";
        }
    }

    /**
     * Created in onCreate with this activity as its PermissionInterface, before any permission
     * callback can use it.
     */
    protected PermissionHelper mPermissionHelper;

    @Override
    public void requestPermissionsSuccess() {
        viewInit(true);
    }

    @Override
    public void requestPermissionsFail() {
        viewInit(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When the helper consumes the result, the default handling is skipped.
        if(mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String[] getPermissions() {
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
    }

    /**
     * Used by onCreate's check; location is left out, so a missing location grant alone does not
     * bring up the privacy dialog.
     */
    public String[] getPermissionsNeeded() {
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        };
    }

    @Override
    public int getPermissionsRequestCode() {
        return 0;
    }
}
