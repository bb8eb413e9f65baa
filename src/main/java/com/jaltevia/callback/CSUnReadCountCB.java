/*
 * Receives the unread help-desk message count; KarmaSDK calls it only on success.
 */
package com.jaltevia.callback;

public interface CSUnReadCountCB {
    void onResult(int count);
}
