package com.sylenor.xiaodong.permission;

/**
 * 权限申请回调接口
 */
public interface PermissionInterface {
    /**
     * 权限申请成功
     */
    void requestPermissionsSuccess();
    /**
     * 权限申请失败
     */
    void requestPermissionsFail();
    /**
     * @return 权限申请码
     */
    int getPermissionsRequestCode();
    /**
     * @return 将要申请的权限数组
     */
    String[] getPermissions();
}
