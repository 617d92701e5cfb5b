/*
 * Process-wide static fields with empty or zero defaults; they keep those defaults until some code
 * assigns them, and nothing here persists them.
 */
package com.sylenor.xiaodong.adcommon.util;

/**
 * 应用的公共数据，启动页读取后保存在这里
 */
public class CommonData {
    public static String LOCAL_VERSION = "";
    public static int LOCAL_VERSION_CODE = 0;
    public static String PACKAGENAME = "";
    public static String channelId = "";
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static float screenDesiny = 0;
    public static String ALBUM_PATH = "";
}
