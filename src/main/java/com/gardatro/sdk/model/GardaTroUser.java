/*
 * Mutable account state held in GardaTroConfig.user. GardaTroCore.fillUser fills it from login
 * replies, GardaTroCore.post reads its token for every request, and logout clears it. Setters turn
 * null into empty strings so the string fields stay non-null. isTrial and flag are plain ints
 * where only the value 1 counts as set.
 */
package com.gardatro.sdk.model;

import com.gardatro.sdk.utils.GardaTroUtils;

/**
 * 当前登录用户；字段不为 null（界面直接取长度）。
 */
public class GardaTroUser {
    private String token = "";
    private String userName = "";
    private String mobile = "";
    private int isTrial;            // 1 游客
    private int flag;               // 1 已绑定手机
    /**
     * Final and kept across logout, so rules loaded at init stay in force for later logins.
     */
    private final GardaTroUserLimit userLimit = new GardaTroUserLimit();

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token == null ? "" : token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName == null ? "" : userName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile == null ? "" : mobile;
    }

    public boolean isTrial() {
        return isTrial == 1;
    }

    public void setIsTrial(int isTrial) {
        this.isTrial = isTrial;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public boolean hasBindMobile() {
        return !GardaTroUtils.isNullOrEmpty(mobile);
    }

    public GardaTroUserLimit getUserLimit() {
        return userLimit;
    }

    // 注销：清空账号信息，保留账号规则
    public void logout() {
        token = "";
        userName = "";
        mobile = "";
        isTrial = 0;
        flag = 0;
    }
}
