/*
 * Receives the registration outcome; success gets the response data as a JSON string.
 */
package com.jaltevia.callback;

public interface RegisterCB {
    void onRegisterFailed(int errorCode, String message);

    void onRegisterSuccess(String message);
}
