/*
 * Wraps an HTTP status and the response text in the SDK's common JSONObject reply. It logs any
 * status other than 200 together with the request path, and hands POST requests to the pay
 * utility.
 */
package com.jaltevia.core;

import android.content.Context;

import com.jaltevia.user.pay.util.PayUtils;

import org.json.JSONObject;

public class ResponseBuilder {

    // 统一的网络返回：状态码放在strings[26]，返回内容放在strings[27]
    public static JSONObject build(int status, String body, String path, String params, String headers) {
        JSONObject object = new JSONObject();
        try {
            object.put(StringTable.strings[26], status);
            object.put(StringTable.strings[27], body);
        } catch (Exception e) {
            // If a put fails, the error is only logged and the partly filled object is still
            // returned, so callers never get null from build.
            Logger.error("ResponseBuilder:" + e.toString());
        }
        if (status != 200) {
            Logger.error("request failed:" + path + "," + status + "," + body);
        }
        return object;
    }

    // 携带设备信息和登录token的POST请求
    public static JSONObject postJson(String url, String json, Context context) {
        return PayUtils.connectServiceForPay(url, json, context);
    }
}
