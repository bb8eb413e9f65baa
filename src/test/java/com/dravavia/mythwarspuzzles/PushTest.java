/*
 * Checks the activity's one-off notifications, daily repeats, push token and topic calls against
 * Robolectric's shadow notification and alarm managers. Each test moves the main looper's clock
 * forward instead of waiting. Random UUID tags, and ids used by no other test, keep entries left
 * by another call from satisfying an assertion.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.standin.push.PushService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

public class PushTest extends GameTestBase {

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Reads each posted notification's title from its extras; the one-off pushes are matched by
     * title because the test never learns the id they are posted under.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        }
        return titles;
    }

    /**
     * Counts the alarms the shadow alarm manager still holds, which is how the cancel calls are
     * shown to leave nothing scheduled.
     */
    private int alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
    }

    /**
     * Advances Robolectric's main looper clock by the duration and runs whatever posted work falls
     * due within it.
     */
    private static void clock(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void oncePushFiresAfterItsDelayUnlessCancelled() {
        String tag = UUID.randomUUID().toString();
        activity.SDKLocalPush(9101, 0, "a" + tag, "text", 60);
        activity.SDKLocalPush(9102, 0, "b" + tag, "text", 60);
        // The second argument is 1 here and 0 above; a and b wait the last argument's 60 seconds,
        // and c must not show even after two days once everything is cancelled.
        activity.SDKLocalPush(9103, 1, "c" + tag, "text", 0);
        activity.SDKCancelLocalPush(9101);
        // 59 s is one second short of b's 60 s delay, so b must be absent; two more seconds carry
        // the clock past it.
        clock(Duration.ofSeconds(59));
        assertFalse(titles().contains("b" + tag));
        clock(Duration.ofSeconds(2));
        assertTrue(titles().contains("b" + tag));
        // a was cancelled before its time came, so only b may appear.
        assertFalse(titles().contains("a" + tag));
        activity.SDKCancelAllLocalPush();
        assertEquals(0, alarms());
        clock(Duration.ofDays(2));
        assertFalse(titles().contains("c" + tag));
    }

    @Test
    public void dailyPushFiresAtItsTimeEveryDay() {
        // Aims 150 minutes ahead; the daily time keeps only hour and minute, so it falls 149 to
        // 150 minutes from now, between the checks at 148 and 151.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 150);
        // 31 is the notification id that getNotification looks up below.
        activity.SDKStartLocalPushEveryDay(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), 9201, "daily", "text", 31);
        clock(Duration.ofMinutes(148));
        assertNull(shadowOf(notifications()).getNotification(31));
        clock(Duration.ofMinutes(3));
        assertEquals("daily", shadowOf(notifications()).getNotification(31).extras.getString(Notification.EXTRA_TITLE));
        // Removing the shown notification means the check one day later can only pass if the
        // repeat posted it again.
        notifications().cancel(31);
        clock(Duration.ofDays(1));
        assertNotNull(shadowOf(notifications()).getNotification(31));
        activity.SDKCancelLocalPushEveryDay(9201);
        assertEquals(0, alarms());
        // Two fresh daily times must give exactly two alarms, and the cancel-all call with 0 must
        // remove both.
        activity.SDKStartLocalPushEveryDay(8, 0, 9202, "x", "text", 32);
        activity.SDKStartLocalPushEveryDay(20, 30, 9203, "y", "text", 33);
        assertEquals(2, alarms());
        activity.SDKCancelAllLocalPushEveryDay(0);
        assertEquals(0, alarms());
    }

    @Test
    public void pushTokenAndTopics() {
        assertEquals(PushService.getToken(), activity.SDKFCMToken());
        String topic = "topic-" + UUID.randomUUID();
        // A random topic keeps the check from passing on a topic another test left in
        // PushService's static set.
        activity.SubScriptToTopic(topic);
        assertTrue(PushService.getTopics().contains(topic));
        activity.UnSubScriptToTopic(topic);
        assertFalse(PushService.getTopics().contains(topic));
    }
}
