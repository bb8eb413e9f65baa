package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player view (the engine itself is not part of this project).
 * It is a plain view that records what the activity passes on to the engine, and prints and keeps
 * every UnitySendMessage, which is how the game's scripts would receive the SDK's answers.
 */
public class UnityPlayer extends FrameLayout {

    /** Every message sent to the game, as "object.method payload". */
    public static final List<String> messages = new ArrayList<>();
    /** What reached this player: lifecycle, input, focus, configuration and memory events. */
    public final List<String> events = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + " " + message;
        synchronized (messages) {
            messages.add(line);
        }
        System.out.println("UnitySendMessage " + line);
    }

    private void event(String name) {
        events.add(name);
    }

    /**
     * start, resume, pause, stop, destroy and lowMemory only append their names to events; in
     * Unity's own player these calls run the engine's lifecycle steps.
     */
    public void start() {
        event("start");
    }

    public void resume() {
        event("resume");
    }

    public void pause() {
        event("pause");
    }

    public void stop() {
        event("stop");
    }

    public void destroy() {
        event("destroy");
    }

    public void lowMemory() {
        event("lowMemory");
    }

    public void configurationChanged(Configuration newConfig) {
        event("configurationChanged " + newConfig.orientation);
    }

    public void windowFocusChanged(boolean hasFocus) {
        event("windowFocusChanged " + hasFocus);
    }

    public boolean injectEvent(InputEvent event) {
        event("injectEvent " + event);
        return true;
    }
}
