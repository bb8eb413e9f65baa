/*
 * Shared by every login route; a cancelled QR scan reports the activity result code.
 */
package com.jaltevia.callback;

public interface VerseLoginCB {
    void onVerseLoginFailed(int errorCode, String message);

    void onVerseLoginSuccess(String message);
}
