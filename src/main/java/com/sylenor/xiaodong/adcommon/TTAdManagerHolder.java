/*
 * Initializes the ad SDK with AdHelper.toutiao_app_key and exposes its manager; sInit becomes true
 * only after TTAdSdk.init returns without throwing, and nothing here resets it.
 */
package com.sylenor.xiaodong.adcommon;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 穿山甲 SDK 的初始化和 TTAdManager 的获取，用 AdHelper.toutiao_app_key 初始化
 */
public class TTAdManagerHolder {
    private static boolean sInit;

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        TTAdSdk.init(context, AdHelper.toutiao_app_key);
        sInit = true;
    }

    public static boolean isInit() {
        return sInit;
    }
}
