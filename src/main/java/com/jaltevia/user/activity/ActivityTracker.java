/*
 * Tracks which Activity is currently in the foreground by listening to the application's lifecycle
 * callbacks through one shared instance. A caller seeds it with register, and after that every
 * resume replaces the tracked activity.
 */
package com.jaltevia.user.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

// 记录当前处于前台的Activity
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Created eagerly, so every caller of getInstance shares the same tracker and the same
     * topActivity.
     */
    private static final ActivityTracker instance = new ActivityTracker();
    private Activity topActivity;

    public static ActivityTracker getInstance() {
        return instance;
    }

    public void register(Activity activity) {
        // The current activity is recorded directly, because callbacks only arrive for lifecycle
        // events after registration, and an activity that has already resumed would otherwise not
        // be seen.
        topActivity = activity;
        // Unregistering first means that calling register again, for example from a second
        // activity, never adds the callbacks to the application twice.
        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    /**
     * Returns null before register is called, and after the tracked activity is destroyed until
     * another one resumes.
     */
    public Activity getTopActivity() {
        return topActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the tracked activity clears the field. If a background activity is destroyed after
        // a newer one resumed, the newer one is kept.
        if (topActivity == activity) {
            topActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
