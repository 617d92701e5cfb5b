package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service's page and event counter: it sends nothing anywhere.
 */
public class MobclickAgent {

    public enum PageMode {
        AUTO, MANUAL
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
