/*
 * Application whose lifecycle steps run only when a host calls the onMid methods: each forwards to
 * the matching Application method, keeping the base context on attach and setting SGLog.isDebug to
 * true on create.
 */
package com.bririrex.ad.service.listener.impl;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.bririrex.ad.listener.IMidApplicationListener;

public class ChannelApplication extends Application implements IMidApplicationListener {
    private Context midContext;

    @Override
    public void onMidAttachBaseContext(Context base) {
        midContext = base;
        super.attachBaseContext(base);
    }

    @Override
    public void onMidConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onMidCreate() {
        super.onCreate();
        SGLog.isDebug = true;
        Log.e("sssss", "ChannelApplication");
    }

}
