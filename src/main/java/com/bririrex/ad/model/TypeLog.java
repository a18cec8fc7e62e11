/*
 * Log event types, each paired with the string name returned by getName.
 */
package com.bririrex.ad.model;

/**
 * Log type
 */
public enum TypeLog {
    DJ_LOG_ACTIVE("logActive"),
    DJ_AD_SHOW("djAdShow"),
    DJ_AD_CLICK("djAdClick"),
    DJ_AD_CLOSE("djAdClose");

    private String name;

    TypeLog(String _name) {
        this.name = _name;
    }

    public String getName() {
        return name;
    }
}
