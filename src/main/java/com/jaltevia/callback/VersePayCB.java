/*
 * Receives the purchase outcome on the main thread, with the Play order id on success.
 */
package com.jaltevia.callback;

public interface VersePayCB {
    void onPayCancel();

    void onPayFail(String message);

    void onPaySuccess(String message);
}
