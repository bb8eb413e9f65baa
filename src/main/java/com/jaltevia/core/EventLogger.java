/*
 * Keeps the SDK's small local stores in SharedPreferences and posts the SDK's own events. All
 * storage goes through sp, which prefers the context KarmaSDK captured in onCreate. Events are
 * built as JSON on the caller's thread and sent one at a time on a single background thread to the
 * sdk/event endpoint, with the response only logged.
 */
package com.jaltevia.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

// SDK的本地缓存，以及SDK自身事件的上报
public class EventLogger {

    /**
     * Preferences file holding the login token, tokenHead and the saved product list.
     */
    private static final String CACHE = "KarmaCache";
    // 事件按顺序在后台线程发送
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    // 缓存属于SDK所在的应用，调用方的context仅在SDK启动前使用
    private static SharedPreferences sp(Context context, String name) {
        // A null context is allowed only after KarmaSDK.onCreate has stored its own; saveSkuList
        // relies on that.
        Context c = KarmaSDK.getInstance().getContext() != null ? KarmaSDK.getInstance().getContext() : context;
        return c.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getCache(Context context, String key) {
        // Returns "" when the key has never been saved.
        return sp(context, CACHE).getString(key, "");
    }

    public static void saveCache(Context context, String key, String value) {
        sp(context, CACHE).edit().putString(key, value).apply();
    }

    public static String getSpString(Context context, String name, String key) {
        return sp(context, name).getString(key, "");
    }

    public static void putSpString(Context context, String name, String key, String value) {
        sp(context, name).edit().putString(key, value).apply();
    }

    public static Set<String> getSpSet(Context context, String name, String key) {
        // A copy is returned because the set SharedPreferences hands back must not be modified;
        // callers can edit the copy and write it back with putSpSet.
        return new HashSet<>(sp(context, name).getStringSet(key, new HashSet<String>()));
    }

    public static void putSpSet(Context context, String name, String key, Set<String> value) {
        sp(context, name).edit().putStringSet(key, value).apply();
    }

    // 服务器下发的商品列表保存到本地
    public static void saveSkuList(List<String> skuList) {
        // Merges with what is already saved, so entries accumulate and duplicates collapse;
        // nothing is removed here.
        Set<String> skus = getSpSet(null, CACHE, "skuList");
        skus.addAll(skuList);
        putSpSet(null, CACHE, "skuList", skus);
    }

    public static void logEvent(Context context, String eventName, String code, String category, String content) {
        // The type field tells the server which kind of event this is: sdk, pay or preRegist.
        send(context, "sdk", eventName, code, category, content);
    }

    public static void logPayEvent(Context context, String eventName, String code, String category, String content) {
        send(context, "pay", eventName, code, category, content);
    }

    public static void logPreRegistEvent(Context context, String eventName, String code, String category, String content) {
        send(context, "preRegist", eventName, code, category, content);
    }

    private static void send(final Context context, String type, String eventName, String code,
                             String category, String content) {
        try {
            final JSONObject event = new JSONObject();
            event.put("type", type);
            event.put("eventName", eventName);
            // putOpt leaves code out when it is null, as with sceneComplete.
            event.putOpt("code", code);
            event.put("category", category);
            event.put("content", content);
            // The app id, channel id and device id go under keys taken from StringTable.
            event.put(StringTable.strings[31], DeviceInfo.getAppId(context));
            event.put(StringTable.strings[36], DeviceInfo.getChannelId(context));
            event.put(StringTable.strings[45], DeviceInfo.getDeviceId());
            event.put("time", DeviceInfo.getTimestamp());
            // Queued events run in submission order, so a slow request delays the ones behind it.
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    // There is no retry: a failed post is logged like a successful one and the
                    // event is not sent again.
                    JSONObject res = ResponseBuilder.postJson(DeviceInfo.getBaseUrl() + KarmaSDK.API + "sdk/event", event.toString(), context);
                    Logger.debug("EventLogger", res.toString());
                }
            });
        } catch (Exception e) {
            // A failure while building the JSON drops the event and is only logged.
            Logger.error("EventLogger:" + e.toString());
        }
    }
}
