/*
 * Receives the outcome of initActivityV2; failure carries no code or message.
 */
package com.jaltevia.callback;

public interface InitCB {
    void onInitFailed();

    void onInitSuccess();
}
