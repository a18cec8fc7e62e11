/*
 * Immutable code and message that GardaTroCore.post passes to callers.
 */
package com.gardatro.sdk.model;

/**
 * 服务器应答：errno 为 1000 即成功。
 */
public class GardaTroResult {
    private final int code;
    private final String msg;

    public GardaTroResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public boolean isOK() {
        return code == 1000;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        // Never returns null or empty: code 500 with no message gives the network error text
        // ending in (500).
        return msg == null || msg.isEmpty() ? "网络异常，请稍后重试(" + code + ")" : msg;
    }
}
