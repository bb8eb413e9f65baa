/*
 * Opens HttpURLConnections with fixed timeouts and the headers the SDK sends, and performs GET
 * requests. Every outcome of a GET, including a failure, becomes a ResponseBuilder reply object
 * rather than an exception or a null.
 */
package com.jaltevia.user.login;

import android.content.Context;

import com.jaltevia.core.ResponseBuilder;
import com.jaltevia.core.StringTable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class HttpUtils {

    /**
     * In milliseconds, applied to both connecting and reading, so a stalled request fails after 15
     * seconds at each stage.
     */
    private static final int TIMEOUT = 15000;

    public static HttpURLConnection createHttpConnection(String path, String method, String device,
                                                         String authorization, String contentType) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        // Only POST enables the request body. A GET that tried to write one would fail.
        conn.setDoOutput("POST".equals(method));
        conn.setRequestProperty("Content-Type", contentType);
        conn.setRequestProperty("device", device);
        conn.setRequestProperty("Authorization", authorization);
        return conn;
    }

    public static HttpsURLConnection createHttpsConnection(String path, String method, String device,
                                                           String authorization, String contentType) throws Exception {
        // The path must be an https URL, otherwise the cast throws ClassCastException, which
        // reaches the caller through the throws clause.
        return (HttpsURLConnection) createHttpConnection(path, method, device, authorization, contentType);
    }

    /**
     * Sends an empty device header. The context argument is not read.
     */
    public static JSONObject get(String path, String authorization, Context context) {
        HttpURLConnection conn = null;
        try {
            conn = createHttpConnection(path, "GET", "", authorization, "application/json");
            int status = conn.getResponseCode();
            if (status != 200) {
                // On a non-200 status the response body is never read, and the reply carries fixed
                // text from the string table instead.
                return ResponseBuilder.build(status, StringTable.strings[245], path, "", "");
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 1 KB chunks into memory and decodes only once the stream ends, so a
            // multi-byte UTF-8 character split across two chunks still decodes correctly.
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return ResponseBuilder.build(200, out.toString("UTF-8"), path, "", "");
        } catch (Exception e) {
            // Any exception, such as a timeout, an unknown host or a stream error, becomes status
            // 400 with the exception text as the body.
            return ResponseBuilder.build(400, e.toString(), path, "", "");
        } finally {
            // Runs on every path, including the early non-200 return.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
