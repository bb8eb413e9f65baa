/*
 * Reads the SDK's settings from the app's manifest meta-data, keeps a persisted per-install device
 * id, and answers device, locale, network and package questions for the rest of the SDK. init must
 * run first, from KarmaSDK.onCreate; until then the manifest settings and device id are null and
 * the advertising id is empty. Most values live in static fields shared by every caller. The
 * pre-registration list and key are replaced later when the init request succeeds.
 */
package com.jaltevia.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnDeviceIdsRead;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

// 设备和应用信息；SDK设置读自AndroidManifest的meta-data
public class DeviceInfo {

    /**
     * Reported by getSdkVersion and used as the prefix of getSdkInfo.
     */
    private static final String SDK_VERSION = "1.0.0";

    private static String appId;
    private static String cpId;
    private static String channelId;
    private static String baseUrl;
    private static String encryptKey;
    private static String csUrl;
    private static String adjustToken;
    private static String buglyAppId;
    private static String deviceId;
    /**
     * Stays empty until Adjust delivers the Google advertising id asynchronously after init.
     */
    private static String gpsAdid = "";
    /**
     * An empty list and an empty key until setPreRegist runs.
     */
    private static List<String> preRegistItems = new ArrayList<>();
    private static String preRegistKey = "";

    public static void init(Context context) {
        // The ids go through String.valueOf so numeric meta-data values also become strings; a
        // missing id becomes the text "null", while a missing string setting stays null.
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle settings = info.metaData;
            appId = String.valueOf(settings.get("karma_app_id"));
            cpId = String.valueOf(settings.get("karma_cp_id"));
            channelId = String.valueOf(settings.get("karma_channel_id"));
            baseUrl = settings.getString("karma_base_url");
            encryptKey = settings.getString("karma_key");
            csUrl = settings.getString("karma_cs_url");
            adjustToken = settings.getString("adjust_app_token");
            buglyAppId = settings.getString("bugly_app_id");
        } catch (PackageManager.NameNotFoundException e) {
            // Only logged; the device id and advertising id steps below still run.
            Logger.error("DeviceInfo.init:" + e.toString());
        }
        // 设备ID在首次启动时生成并保存
        SharedPreferences sp = context.getSharedPreferences("karma_device", Context.MODE_PRIVATE);
        // Stored in the karma_device preferences, so clearing app data yields a new UUID on the
        // next launch.
        deviceId = sp.getString("deviceId", "");
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            sp.edit().putString("deviceId", deviceId).apply();
        }
        // The callback may arrive after init returns, so early readers of getGpsAdid see ""; a
        // null id leaves the previous value in place.
        Adjust.getGoogleAdId(context, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                if (googleAdId != null) {
                    gpsAdid = googleAdId;
                }
            }
        });
    }

    public static String getAppId(Context context) {
        // The context argument is ignored; the value is the one init read from the manifest.
        return appId;
    }

    public static String getCpId(Context context) {
        return cpId;
    }

    public static String getChannelId(Context context) {
        return channelId;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getEncryptKey() {
        return encryptKey;
    }

    public static String getCsUrl() {
        return csUrl;
    }

    public static String getAdjustToken() {
        return adjustToken;
    }

    public static String getBuglyAppId() {
        return buglyAppId;
    }

    public static String getAdjustAdid(Context context) {
        // Asks Adjust on every call instead of caching, so the result follows whatever Adjust
        // holds at that moment.
        return Adjust.getAdid();
    }

    public static String getGpsAdid() {
        return gpsAdid;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getModel(Context context) {
        // The context argument is ignored.
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.DEVICE;
    }

    public static String getOs() {
        return System.getProperty("os.name");
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getOsVersion(Context context) {
        return getOsVersion();
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getSdkInfo(Context context) {
        // Joins the SDK version with the version name and code, for example 1.0.0_2.3(45).
        return SDK_VERSION + "_" + getPackageVersion(context, true);
    }

    // withCode为true时附带versionCode
    public static String getPackageVersion(Context context, boolean withCode) {
        // Example: versionName 2.3 with versionCode 45 gives 2.3(45) when withCode is true, else
        // 2.3; an unknown package gives "".
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return withCode ? info.versionName + "(" + info.versionCode + ")" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // "NONE" when there is no active network or it is not connected, otherwise the type name
        // such as WIFI or MOBILE.
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width first, for example 1080*2340, in pixels for the current orientation.
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    // 运营商MCC+MNC，即IMSI的前缀，无需权限
    public static String getImsi(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty when no operator is known, such as without a SIM.
        return tm.getSimOperator();
    }

    public static boolean isSimulator() {
        // True as soon as any one emulator marker matches in the fingerprint, model or hardware
        // name.
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }

    public static List<String> getPreRegistItems() {
        // Returns the stored list itself, so changes made by a caller are seen by every later
        // reader.
        return preRegistItems;
    }

    public static String getPreRegistKey() {
        return preRegistKey;
    }

    // 初始化接口返回的预注册奖励商品和签名key
    public static void setPreRegist(List<String> items, String key) {
        // Both values are replaced together, and the list is kept as passed rather than copied.
        preRegistItems = items;
        preRegistKey = key;
    }

    public static Long getTimestamp() {
        // Milliseconds since the epoch, boxed as Long.
        return System.currentTimeMillis();
    }

    public static String formatTime(String pattern, long time) {
        // A new formatter per call keeps threads from sharing one; Locale.US keeps digits ASCII
        // whatever the device language, so yyyyMMddHHmmss always gives 14 digits.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }
}
