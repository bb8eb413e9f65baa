/*
 * Receives the bind outcome; success gets the response data as a JSON string.
 */
package com.jaltevia.callback;

public interface VerseBindCB {
    void onVerseBindFailed(int errorCode, String message);

    void onVerseBindSuccess(String message);
}
