/*
 * Holds CommonResult, the callback type that each GardaTroCore request method takes.
 */
package com.gardatro.sdk;

import android.os.Bundle;

import com.gardatro.sdk.model.GardaTroResult;

public class GardaTroDelegate {
    /**
     * 服务器请求结果，在后台线程回调；info 可为 null。
     */
    public interface CommonResult {
        void onComplete(GardaTroResult ret, Bundle info);
    }
}
