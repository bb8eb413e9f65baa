/*
 * Receives the web URL from the response data, or the failure code and message.
 */
package com.jaltevia.callback;

public interface RequestWebUrlCB {
    void getRequestWebUrlFail(int errorCode, String message);

    void getRequestWebUrlSucc(String message);
}
