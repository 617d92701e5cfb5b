/*
 * Converts dip to pixels with the system density, rounding to nearest: 3 dip at density 1.5 gives
 * 5.
 */
package com.sylenor.xiaodong.adcommon.util;

import android.content.res.Resources;

/**
 * 尺寸换算
 */
public class DisplayUtil {

    public static int dip2px(int dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
