/*
 * Holds the product id, sign key, whether the game supplies its own login screen, and screen
 * orientation. These are plain fields with setters, and the orientation getter falls back to a
 * default when none is set.
 */
package com.bririrex.ad.model;

/**
 * 配置信息
 */
public class AdSetting {

    //产品ID
    private String productId;
    // 是否支持游戏登陆界面
    private boolean gameSupportLogin;
    //横竖屏
    private TypeScreenOrientation screenOrientation;

    private String signKey;

    public String getProductId() {
        return productId;
    }

    public TypeScreenOrientation getScreenOrientation() {
        // When no orientation is set, portrait is returned.
        return screenOrientation != null ? screenOrientation : TypeScreenOrientation.PORTRAIT;
    }

    public String getSignKey() {
        return signKey;
    }

    public boolean isGameSupportLogin() {
        return gameSupportLogin;
    }

    public void setGameSupportLogin(boolean gameSupportLogin) {
        this.gameSupportLogin = gameSupportLogin;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setScreenOrientation(TypeScreenOrientation screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

}
