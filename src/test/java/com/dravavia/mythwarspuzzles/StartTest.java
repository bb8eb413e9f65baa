/*
 * Checks the activity's start-up and shutdown: it must put a UnityPlayer in its content view,
 * start the SDK and crash reporting, and pass lifecycle, focus, configuration, input and memory
 * events to the player in order. It also checks that ExitGame ends the process without ending the
 * test JVM, and that the info calls answer from settings, locale and device values.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dravavia.host.GameHost;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.user.activity.ActivityTracker;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends GameTestBase {

    @Test
    public void startsTheSdkAndPassesEventsToUnity() throws Exception {
        // The content view must be the player itself and the same object as mUnityPlayer, so the
        // events recorded on it are the ones the activity forwarded.
        UnityPlayer player = (UnityPlayer) shadowOf(activity).getContentView();
        assertSame(activity.mUnityPlayer, player);
        assertSame(activity.getApplicationContext(), KarmaSDK.getInstance().getContext());
        assertSame(activity, ActivityTracker.getInstance().getTopActivity());
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        activity.onWindowFocusChanged(true);
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        // Ending the lifecycle after the direct calls gives the pause, stop, destroy tail that the
        // last check expects after lowMemory.
        controller.pause().stop().destroy();
        String events = player.events.toString();
        // The events string doubles as the failure message, so a mismatch prints the whole
        // sequence; start and resume are recorded while the controller sets the activity up.
        assertTrue(events, events.startsWith("[start, resume, windowFocusChanged true, configurationChanged"));
        // keyCode=4 is KEYCODE_BACK, so the back key must reach the player as an injected event.
        assertTrue(events, events.contains("injectEvent KeyEvent { action=ACTION_DOWN, keyCode=4"));
        assertTrue(events, events.contains("injectEvent MotionEvent { action=ACTION_DOWN"));
        assertTrue(events, events.endsWith("lowMemory, pause, stop, destroy]"));
    }

    @Test
    public void exitGameEndsTheProcess() {
        // The trap turns System.exit into an Exit exception the test can catch; finally removes it
        // so later tests run without it.
        System.setSecurityManager(new GameHost.ExitTrap());
        try {
            activity.ExitGame();
        } catch (GameHost.ExitTrap.Exit e) {
            assertTrue(activity.isFinishing());
            return;
        } finally {
            System.setSecurityManager(null);
        }
        // Reached only when ExitGame returned without calling System.exit.
        throw new AssertionError("ExitGame did not exit");
    }

    @Test
    public void infoComesFromSettingsAndDevice() throws Exception {
        assertEquals("mwp1001", activity.SDKAppId());
        assertEquals("cp2001", activity.GetCpId());
        assertEquals("gp3001", activity.SDKChannelId());
        assertEquals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID),
                activity.GetAndroidId());
        assertEquals(Locale.getDefault().getCountry(), activity.SDKCountry());
        assertEquals(Locale.getDefault().getLanguage(), activity.SDKLanguage());
        assertEquals(Build.MODEL, activity.SDKModel());
        assertEquals(Build.VERSION.RELEASE, activity.SDKOSVersion());
        assertEquals(System.getProperty("os.name"), activity.SDKOS());
        // GetGpsAdid must have 36 characters, the length of a hyphenated UUID string, and
        // SDKDeviceId must return the same value; the Adjust adid must have 32.
        assertEquals(36, activity.GetGpsAdid().length());
        assertEquals(activity.GetGpsAdid(), activity.SDKDeviceId());
        assertEquals(32, activity.GetAdjustAdid().length());
        activity.ShowToast("hello");
        // settle runs the main looper and waits for background work, so a toast posted after the
        // call has returned is shown before the check.
        GameHost.settle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
