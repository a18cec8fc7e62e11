/*
 * Process-wide static state shared by the SDK entry point, GardaTroCore and the screens.
 */
package com.gardatro.sdk.model;

public class GardaTroConfig {
    public static GardaTroUser user = new GardaTroUser();
    public static boolean isSupportLogout;
    public static GardaTroGameSetting setting;
}
