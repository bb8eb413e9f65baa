package com.dravavia.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustFactory;
import com.dravavia.mythwarspuzzles.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part: what the Unity game, the device and the player do. It starts the game server
 * stand-in, creates UnityPlayerActivity as Android creates it, then reads command lines from the
 * file named by -Dcommands ("Method arg1 arg2 ...", quotes around an argument with spaces, \" for
 * a quote inside them, "" for an empty one, {files} for the app's external files folder), calls
 * the activity's public method of that name and arity, and prints the return value, the messages
 * sent to Unity, the activities started, the toasts shown and the notifications posted.
 * Host words: grant PERMISSION, answer [TEXT] (the player finishes the activity started for a
 * result: the camera scan with TEXT, or with a new login ticket of the server for the word
 * "ticket", as another screen would show it; the share sheet), clock DURATION (30s, 10m, 2h, 1d:
 * due alarms fire), pause, resume, stop, destroy.
 * Run it with: mvn -q test -Dtest=GameHost -Dcommands=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

    private static GameServer server;
    private final Set<Notification> shown = Collections.newSetFromMap(new IdentityHashMap<>());
    private ShadowActivity.IntentForResult forResult;
    private int toasts;

    /** What the host provides, then the activity created as Android creates it. The tests start here too. */
    public static ActivityController<UnityPlayerActivity> startGame() throws Exception {
        prepareHost();
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    /** The device, the game server stand-in and Adjust's server address, before the game starts. */
    public static void prepareHost() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET);
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(new Random().nextLong()));
        server = GameServer.start(application);
        AdjustFactory.setBaseUrl(server.baseUrl.replaceAll("/$", ""));
        AdjustFactory.setHttpsURLConnectionProvider(AdjustTransport.PROVIDER);
        PlayServicesStandIn.install(application);
        ShadowAlarmManager.setAutoSchedule(true);
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
    }

    public static GameServer server() {
        return server;
    }

    /** Runs the main looper and waits for background work until nothing new happens (5 s at most). */
    public static void settle() throws InterruptedException {
        int quiet = 0;
        int last = -1;
        for (int tick = 0; tick < 250 && quiet < 15; tick++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            int now;
            synchronized (UnityPlayer.messages) {
                now = UnityPlayer.messages.size() + server.requestCount();
            }
            quiet = now == last ? quiet + 1 : 0;
            last = now;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles until Adjust has its adid from the server (a fresh JVM is slow to get there). */
    public static void settleAdjust() throws InterruptedException {
        for (int i = 0; i < 30 && Adjust.getAdid() == null; i++) {
            settle();
        }
    }

    @Test
    public void run() throws Exception {
        ActivityController<UnityPlayerActivity> controller = startGame();
        settleAdjust();
        report(controller.get());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("commands", "stubs/host/example.commands")))) {
            List<String> words = split(line);
            if (words.isEmpty() || words.get(0).startsWith("#")) {
                continue;
            }
            System.out.println();
            System.out.println("> " + line.trim());
            if (!host(controller, words) && !call(controller.get(), words)) {
                return;
            }
            settle();
            report(controller.get());
        }
    }

    private boolean host(ActivityController<UnityPlayerActivity> controller, List<String> words) {
        String arg = words.size() > 1 ? words.get(1) : "";
        switch (words.get(0)) {
            case "grant":
                shadowOf(RuntimeEnvironment.getApplication())
                        .grantPermissions(arg.contains(".") ? arg : "android.permission." + arg);
                return true;
            case "answer":
                shadowOf(controller.get()).receiveResult(forResult.intent, Activity.RESULT_OK,
                        new Intent().putExtra("SCAN_RESULT", arg.equals("ticket") ? server.newTicket() : arg));
                return true;
            case "clock":
                long seconds = Long.parseLong(arg.substring(0, arg.length() - 1))
                        * new long[]{1, 60, 3600, 86400}["smhd".indexOf(arg.charAt(arg.length() - 1))];
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
                return true;
            case "pause":
                controller.pause();
                return true;
            case "resume":
                controller.resume();
                return true;
            case "stop":
                controller.stop();
                return true;
            case "destroy":
                controller.destroy();
                return true;
            default:
                return false;
        }
    }

    /** Calls the activity's method; returns false when the process has exited. */
    private boolean call(UnityPlayerActivity activity, List<String> words) throws Exception {
        String name = words.get(0);
        List<String> args = words.subList(1, words.size());
        for (Method method : UnityPlayerActivity.class.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.size()) {
                continue;
            }
            Object[] values = new Object[args.size()];
            Class<?>[] types = method.getParameterTypes();
            for (int i = 0; i < values.length; i++) {
                String arg = args.get(i).replace("{files}", activity.getExternalFilesDir(null).getPath());
                values[i] = types[i] == int.class ? Integer.valueOf(arg) : types[i] == double.class ? Double.valueOf(arg)
                        : types[i] == boolean.class ? Boolean.valueOf(arg) : arg;
            }
            System.setSecurityManager(new ExitTrap());
            try {
                Object result = method.invoke(activity, values);
                if (method.getReturnType() != void.class) {
                    System.out.println("= " + result);
                }
            } catch (InvocationTargetException e) {
                if (!(e.getCause() instanceof ExitTrap.Exit)) {
                    throw e;
                }
                System.out.println("process exited with status " + ((ExitTrap.Exit) e.getCause()).status);
                return false;
            } finally {
                System.setSecurityManager(null);
            }
            return true;
        }
        System.out.println("no method " + name + " with " + args.size() + " arguments");
        return true;
    }

    /** Turns System.exit into an exception, so that ExitGame ends the run and not the test JVM. */
    public static class ExitTrap extends SecurityManager {
        public static class Exit extends SecurityException {
            final int status;

            Exit(int status) {
                this.status = status;
            }
        }

        /**
         * Throws for every status, while SecurityManager's own check throws only when the caller
         * lacks the exitVM permission, so no System.exit can end the JVM while this trap is
         * installed.
         */
        @Override
        public void checkExit(int status) {
            throw new Exit(status);
        }

        /**
         * Both overloads have empty bodies, so every permission passes, unlike SecurityManager's
         * own checks, which ask AccessController and throw when a permission is not granted.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }
    }

    private void report(UnityPlayerActivity activity) {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            forResult = started.requestCode >= 0 ? started : forResult;
            System.out.println("started activity" + (started.requestCode >= 0 ? " for result " + started.requestCode : "")
                    + ": " + describe(started.intent));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(nm).getAllNotifications()) {
            if (shown.add(notification)) {
                System.out.println("notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
                        + " / " + notification.extras.getString(Notification.EXTRA_TEXT));
            }
        }
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder("action=" + intent.getAction() + " data=" + intent.getData()
                + " type=" + intent.getType());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                text.append(" ").append(key).append("=")
                        .append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
            }
        }
        return text.toString();
    }

    static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        boolean quoted = false;
        boolean escaped = false;
        for (char c : line.trim().toCharArray()) {
            if (escaped || (c == '\\' && quoted)) {
                escaped = !escaped;
                if (!escaped) {
                    word.append(c);
                }
            } else if (c == '"') {
                quoted = !quoted;
                word = word == null ? new StringBuilder() : word;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (word != null) {
                    words.add(word.toString());
                }
                word = null;
            } else {
                word = (word == null ? new StringBuilder() : word).append(c);
            }
        }
        if (word != null) {
            words.add(word.toString());
        }
        return words;
    }
}
