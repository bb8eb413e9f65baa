/*
 * Receives the send-code outcome; success gets the server message rather than data.
 */
package com.jaltevia.callback;

public interface SendCodeCB {
    void onSendCodeFailed(int errorCode, String message);

    void onSendCodeSuccess(String message);
}
