/*
 * Bundles one game event with app and device identity for KarmaSDK.sendGameEvent, which turns it
 * into JSON with Gson and posts it to the game/event endpoint. Caller values are stored as given,
 * while app id, channel id, device id, package version and time are filled in from DeviceInfo at
 * construction.
 */
package com.jaltevia.bean;

import android.content.Context;

import com.google.gson.JsonObject;
import com.jaltevia.core.DeviceInfo;

// 游戏事件上报数据，由Gson序列化后发送
public class UploadDataBean {

    private String eventType;
    private String adid;
    private String productId;
    private String productName;
    private int productCount;
    private int price;
    private int appCode;
    private int currencyType;
    private String currencyUnit;
    private String currencyCode;
    private JsonObject extInfo;
    private String transId;
    private String playerId;
    private String playerName;
    private String extInfo2;
    private String appId;
    private String channelId;
    private String deviceId;
    private String packageVersion;
    private long time;

    /**
     * price, productCount and currencyType are ints, so fractional prices must be scaled by the
     * caller; extInfo is embedded as a nested JSON object and extInfo2 as a plain string.
     */
    public UploadDataBean(Context context, String eventType, String adid, String productId, String productName,
                          int productCount, int price, int appCode, int currencyType, String currencyUnit,
                          String currencyCode, JsonObject extInfo, String transId, String playerId,
                          String playerName, String extInfo2) {
        this.eventType = eventType;
        this.adid = adid;
        this.productId = productId;
        this.productName = productName;
        this.productCount = productCount;
        this.price = price;
        this.appCode = appCode;
        this.currencyType = currencyType;
        this.currencyUnit = currencyUnit;
        this.currencyCode = currencyCode;
        this.extInfo = extInfo;
        this.transId = transId;
        this.playerId = playerId;
        this.playerName = playerName;
        this.extInfo2 = extInfo2;
        // These come from the statics DeviceInfo.init fills, so they are null if the SDK's
        // onCreate has not run yet.
        this.appId = DeviceInfo.getAppId(context);
        this.channelId = DeviceInfo.getChannelId(context);
        this.deviceId = DeviceInfo.getDeviceId();
        this.packageVersion = DeviceInfo.getPackageVersion(context, false);
        // Milliseconds since the epoch at the moment of construction, not when the request is
        // sent.
        this.time = DeviceInfo.getTimestamp();
    }
}
