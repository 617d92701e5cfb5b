/*
 * Wraps one activity and one PermissionInterface, which supplies the permissions and request code
 * and receives the success or failure callback. requestPermissions either asks for whatever is
 * still missing or reports success at once. The activity must pass its onRequestPermissionsResult
 * arguments to requestPermissionsResult, which matches them by request code.
 */
package com.sylenor.xiaodong.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * 权限申请帮助类，结果通过 PermissionInterface 回调
 */
public class PermissionHelper {
    private Activity mActivity;
    private PermissionInterface mPermissionInterface;

    public PermissionHelper(Activity activity, PermissionInterface permissionInterface) {
        mActivity = activity;
        mPermissionInterface = permissionInterface;
    }

    /**
     * @return 有一个权限未授予时返回 true
     */
    public boolean lacksPermissions(String[] permissions) {
        // An empty array has nothing missing, so the method returns false.
        for (String permission : permissions) {
            if (!PermissionUtil.hasPermission(mActivity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 申请尚未授予的权限，全部已授予时直接回调成功
     */
    public void requestPermissions() {
        String[] deniedPermissions = PermissionUtil.getDeniedPermissions(mActivity, mPermissionInterface.getPermissions());
        // A null array from getDeniedPermissions is taken to mean nothing is missing, so success
        // is reported without showing the system dialog.
        if (deniedPermissions != null) {
            PermissionUtil.requestPermissions(mActivity, deniedPermissions, mPermissionInterface.getPermissionsRequestCode());
        } else {
            mPermissionInterface.requestPermissionsSuccess();
        }
    }

    /**
     * @return 是本类申请的权限结果时返回 true
     */
    public boolean requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != mPermissionInterface.getPermissionsRequestCode()) {
            return false;
        }
        // 申请被取消时结果为空，按失败处理
        boolean granted = grantResults.length > 0;
        // A single result that is not granted makes the whole request fail.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            mPermissionInterface.requestPermissionsSuccess();
        } else {
            mPermissionInterface.requestPermissionsFail();
        }
        return true;
    }
}
