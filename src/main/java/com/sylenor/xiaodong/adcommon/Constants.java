/*
 * Holds the fixed GDT app and ad-slot ids that AdHelper reads for splash and banner requests.
 */
package com.sylenor.xiaodong.adcommon;

/**
 * @Description: 这里是用来记录哪些ＩＤ在用
 */
public final class Constants {



    //广点通开屏广告,Banner
    public static final String GDT_APP_KEY = "YOUR_GDT_APP_ID";
    public static final String GDT_SPLASH_ID = "YOUR_GDT_SPLASH_ID";
    public static final String GDT_BANNER_ID = "";

}
