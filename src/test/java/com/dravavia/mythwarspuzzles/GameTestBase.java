/*
 * Base for the game tests. It starts the game before each test and reads the messages the activity
 * sends to Unity. Every read first lets pending work finish, then scans the shared message list
 * under its lock. answer clears the list first, so only replies to the current call count.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertNotNull;

import com.dravavia.host.GameHost;
import com.unity3d.player.UnityPlayer;

import java.util.UUID;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the game as the host does; tests then drive the activity as Unity does. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    /**
     * Each test gets a newly started controller and activity from startGame.
     */
    protected ActivityController<UnityPlayerActivity> controller;
    protected UnityPlayerActivity activity;

    @Before
    public void startGame() throws Exception {
        controller = GameHost.startGame();
        activity = controller.get();
        // Waits for the Adjust setup, so values such as the adid are ready before a test reads
        // them.
        GameHost.settleAdjust();
    }

    /** Lets the work run, then returns the payload of the last message sent to this handler, or null. */
    protected static String lastMessage(String handler) throws Exception {
        // Runs pending work first, so replies posted asynchronously are recorded before the scan.
        GameHost.settle();
        String found = null;
        synchronized (UnityPlayer.messages) {
            for (String message : UnityPlayer.messages) {
                // Messages look like "SDKManager.<handler> <payload>". The payload starts after
                // the handler name plus 12 characters: 11 for "SDKManager." and 1 for the space.
                // For "OnX" that is offset 15. The loop does not stop, so the last match wins.
                if (message.startsWith("SDKManager." + handler + " ")) {
                    found = message.substring(handler.length() + 12);
                }
            }
        }
        return found;
    }

    /** As lastMessage, and fails when the handler got nothing. */
    protected static String message(String handler) throws Exception {
        String found = lastMessage(handler);
        // On failure, lists every recorded message, which shows which handler was called instead.
        assertNotNull(handler + " was not sent; sent: " + UnityPlayer.messages, found);
        return found;
    }

    /** Clears the recorded messages, makes the call and returns the handler's answer to it. */
    protected static String answer(Runnable call, String handler) throws Exception {
        synchronized (UnityPlayer.messages) {
            // Clearing before the call stops an older answer to the same handler from passing for
            // this one.
            UnityPlayer.messages.clear();
        }
        call.run();
        return message(handler);
    }

    /** A new account, logged in through the activity; returns its email. */
    protected String login() throws Exception {
        // Waits for both success messages, so the token is cached before the caller continues.
        String email = UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        activity.SDKEmailRegistry(email, "secret1");
        message("OnEmailRegistrySuccess");
        activity.SDKLogin(email, "secret1");
        message("OnEmailLoginSuccess");
        return email;
    }
}
