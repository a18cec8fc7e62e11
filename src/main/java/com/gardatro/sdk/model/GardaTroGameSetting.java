/*
 * Parameters the game supplies at init. gameId and signKey go into every request and its sign, and
 * both start as empty strings. supportLogout is copied into GardaTroConfig at init, and
 * orientation is only stored here.
 */
package com.gardatro.sdk.model;

public class GardaTroGameSetting {
    private String gameId = "";
    private String signKey = "";
    private boolean supportLogout;
    private int orientation;        // 1 横屏, 2 竖屏

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getSignKey() {
        return signKey;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public boolean isSupportLogout() {
        return supportLogout;
    }

    public void setSupportLogout(boolean supportLogout) {
        this.supportLogout = supportLogout;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
