/*
 * Receives the ad network init result: "1" on first initialisation, "2" otherwise.
 */
package com.jaltevia.callback;

public interface MaxInitCB {
    void onInitResult(String initSdkMsg);
}
