package com.standin.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the rewarded-video ad network (no ad network is part of this project). It
 * initialises once per app, loads an ad for any non-empty ad unit id, says whether one is ready,
 * and shows it as impression, reward and close. Answers arrive on the main thread, as a network's
 * would.
 */
public class RewardedAdNetwork {

    public interface Listener {
        void onLoaded(String adUnitId);

        void onLoadFailed(String adUnitId, int code, String message);

        void onImpression(String adUnitId);

        void onRewarded(String adUnitId, String placement);

        void onClosed(String adUnitId);
    }

    public interface InitListener {
        void onInitialized(boolean firstTime);
    }

    private static Context initializedFor;
    private static final Set<String> ready = new HashSet<>();

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void initialize(Context context, final InitListener listener) {
        final boolean first = initializedFor != context.getApplicationContext();
        if (first) {
            initializedFor = context.getApplicationContext();
            ready.clear();
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInitialized(first);
            }
        });
    }

    public static void load(final String adUnitId, final Listener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (initializedFor == null) {
                    listener.onLoadFailed(adUnitId, -1, "ad network not initialized");
                } else if (TextUtils.isEmpty(adUnitId)) {
                    listener.onLoadFailed(adUnitId, 204, "no fill for empty ad unit");
                } else {
                    ready.add(adUnitId);
                    listener.onLoaded(adUnitId);
                }
            }
        });
    }

    public static boolean isReady(String adUnitId) {
        return ready.contains(adUnitId);
    }

    /** Returns false, and shows nothing, when no ad is ready for the unit. */
    public static boolean show(final String adUnitId, final String placement, final Listener listener) {
        if (!ready.remove(adUnitId)) {
            return false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onImpression(adUnitId);
                listener.onRewarded(adUnitId, placement);
                listener.onClosed(adUnitId);
            }
        });
        return true;
    }
}
