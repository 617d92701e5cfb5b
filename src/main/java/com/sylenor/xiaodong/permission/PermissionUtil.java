/*
 * Static helpers for Android runtime permissions. The helpers check a single permission, list
 * which permissions in a set are not yet granted, and start the system permission request. Below
 * Android 6.0 (API 23) the checks treat everything as granted, and no request is made.
 */
package com.sylenor.xiaodong.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请工具类
 */
public class PermissionUtil {
    /**
     * 判断是否有授权
     * @param permission 权限
     */
    public static boolean hasPermission(Context context, String permission) {
        // Before API 23 permissions are granted at install, so any permission counts as held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * 申请授权
     * @param permissions 权限数组
     * @param permissionsRequestCode 权限请求码
     */
    public static void requestPermissions(Activity activity, String[] permissions, int permissionsRequestCode) {
        // On older versions nothing is requested, so the activity gets no permission result
        // callback for this request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, permissionsRequestCode);
        }
    }
    /**
     * @param permissions 将要申请的权限
     * @return 已被拒绝的权限
     */
    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            List<String> deniedPermissionList = new ArrayList<>();

            // For example, with {CAMERA, RECORD_AUDIO} where only CAMERA is granted, the list ends
            // up holding just RECORD_AUDIO.
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissionList.add(permission);
                }
            }

            if (deniedPermissionList.size() > 0) {
                // 获取已被拒绝的权限数组
                return deniedPermissionList.toArray(new String[deniedPermissionList.size()]);
            }
        }
        // Returns null, not an empty array, both when every permission is granted and below API
        // 23, so callers must null-check the result.
        return null;
    }
}
