/*
 * Messages are only recorded and printed here, whereas Unity delivers each to the named
 * GameObject's method.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game engine's UnityPlayer (the engine is not rebuilt): it holds the current
 * activity and records and prints each message sent to the engine.
 */
public class UnityPlayer {

    public static Activity currentActivity;

    /** Every message sent, as "gameObject.method: message", oldest first. */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + ": " + message;
        synchronized (messages) {
            messages.add(line);
        }
        System.out.println(line);
    }
}
