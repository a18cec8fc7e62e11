package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the Unity player: prints and records each message sent to the game. */
public class UnityPlayer {
    /** Every message as {object, method, payload}, in order. */
    public static final List<String[]> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String obj, String method, String payload) {
        System.out.println("UnitySendMessage " + obj + " " + method + " " + payload);
        messages.add(new String[]{obj, method, payload});
    }
}
