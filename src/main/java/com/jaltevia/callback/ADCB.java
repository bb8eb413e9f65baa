/*
 * Receives rewarded-ad events; KarmaSDK passes the ad unit id as message, except the placement on
 * reward completion.
 */
package com.jaltevia.callback;

public interface ADCB {
    void onAdClicked(String message);

    void onAdLoaded(String message);

    void onError(int errorCode, String errorMsg, String id);

    void onLoggingImpression(String message);

    void onMopubError(String message);

    void onRewardedVideoClosed(String message);

    void onRewardedVideoCompleted(String message);
}
