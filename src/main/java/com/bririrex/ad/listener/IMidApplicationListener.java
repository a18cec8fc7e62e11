/*
 * Hooks that mirror the application's startup and configuration events: base context attach,
 * create and configuration change.
 */
package com.bririrex.ad.listener;

import android.content.Context;
import android.content.res.Configuration;

public interface IMidApplicationListener {
    /**
     * context初始化.
     */
    void onMidAttachBaseContext(Context baseContext);

    /**
     * application初始化.
     */
    void onMidCreate();

    /**
     * 系统配置变更.
     */
    void onMidConfigurationChanged(Configuration newConfig);
}
