/*
 * Application singleton that starts Umeng analytics, holds the shared mapSound and history list,
 * and offers static helpers that post Runnables to one Handler, which LogoActivity uses for its
 * delayed jump.
 */
package com.sylenor.xiaodong;

import android.app.Application;
import android.os.Handler;

import com.sylenor.xiaodong.model.HistoryModel;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.HashMap;

public class MyApplication extends Application {
    private static MyApplication mApp;
    /**
     * Created during class initialization, so posted Runnables run on that thread's looper, not on
     * the caller's thread.
     */
    private static Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        // mApp is set only here, so getInstance returns null before onCreate runs.
        mApp = this;
        mapSound = new HashMap<>();
        listData = new ArrayList<>();

        UMConfigure.init(this,UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
    }

    /**
     * 用于存储提示音的索引
     */
    public HashMap<String, Integer> mapSound = null;

    private ArrayList<HistoryModel> listData = null;

    public ArrayList<HistoryModel> getListData() {
        return listData;
    }

    public static MyApplication getInstance() {
        return mApp;
    }

    public static void runOnUiThreadDelay(Runnable r, long delay) {
        handler.postDelayed(r, delay);
    }

    public static void runOnUiThread(Runnable r) {
        handler.post(r);
    }
}
