package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Unity engine's UnityPlayer (the engine is not part of this project): it holds
 * the running activity and keeps and prints every message that the SDK sends to a GameObject.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message as {gameObject, method, parameter}, oldest first. */
    public static final List<String[]> sentMessages = new CopyOnWriteArrayList<String[]>();

    public static void UnitySendMessage(String gameObject, String method, String parameter) {
        // Nothing reaches a game; Unity's delivers the message to the named GameObject.
        sentMessages.add(new String[] { gameObject, method, parameter });
        System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + parameter + ")");
    }
}
