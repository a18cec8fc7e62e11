/*
 * Holds the name and password rules that the account screen uses for hints, length filters and
 * submit checks. set replaces all five values at once and checks nothing, so a null tip or a
 * minimum above the maximum is kept as given.
 */
package com.gardatro.sdk.model;

/**
 * 账号规则，由服务器下发（GardaTroCore.getAccountRules），之前用默认值。
 */
public class GardaTroUserLimit {
    private String pwdTip = "请输入6-16位密码";
    private int pwdLenMin = 6;
    private int pwdLenMax = 16;
    private String unameTip = "请输入用户名(不超过16位)";
    private int unameLenMax = 16;

    public void set(String pwdTip, int pwdLenMin, int pwdLenMax, String unameTip, int unameLenMax) {
        this.pwdTip = pwdTip;
        this.pwdLenMin = pwdLenMin;
        this.pwdLenMax = pwdLenMax;
        this.unameTip = unameTip;
        this.unameLenMax = unameLenMax;
    }

    public String getPwdTip() {
        return pwdTip;
    }

    public int getPwdLenMin() {
        return pwdLenMin;
    }

    public int getPwdLenMax() {
        return pwdLenMax;
    }

    public String getUnameTip() {
        return unameTip;
    }

    public int getUnameLenMax() {
        return unameLenMax;
    }
}
