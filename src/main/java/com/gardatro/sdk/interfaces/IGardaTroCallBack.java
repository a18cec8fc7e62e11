package com.gardatro.sdk.interfaces;

/**
 * SDK 结果回调（主线程）：1/-1 初始化，2 登录（data 为 GardaTroUser），3/-3 注销，4/-4 支付。
 */
public interface IGardaTroCallBack {
    void callBack(int code, Object data);
}
