/*
 * Combines four game values from the caller with package and device details read once at
 * construction, for attaching to order reports.
 */
package com.jaltevia.bean;

import android.app.Activity;

import com.jaltevia.core.DeviceInfo;

// 订单上报时附带的游戏和设备信息
public class PlatformInfoBean {

    private String gameVersion;
    private String castleLevel;
    private String roleLevel;
    private String roleId;
    private String packageName;
    private String packageVersion;
    private String model;
    private String osVersion;
    private String deviceId;

    /**
     * Device values come from DeviceInfo statics, so deviceId is null if DeviceInfo.init has not
     * run yet; packageVersion is the version name without the code.
     */
    public PlatformInfoBean(Activity activity, String gameVersion, String castleLevel, String roleLevel, String roleId) {
        this.gameVersion = gameVersion;
        this.castleLevel = castleLevel;
        this.roleLevel = roleLevel;
        this.roleId = roleId;
        this.packageName = activity.getPackageName();
        this.packageVersion = DeviceInfo.getPackageVersion(activity, false);
        this.model = DeviceInfo.getModel(activity);
        this.osVersion = DeviceInfo.getOsVersion();
        this.deviceId = DeviceInfo.getDeviceId();
    }
}
