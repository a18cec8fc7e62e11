/*
 * Sits between a splash ad and the caller's ISplashADListener. Each event is logged and forwarded,
 * and a null caller listener is allowed. Show, click and close are reported to EventLogger, with
 * the close carrying the ms since the last show. Once the caller's listener has run, the wrapper
 * also drives the app's flow through LifeCycleDispatcher: a close calls next(), while a failure
 * calls jumpToMainActivity().
 */
package com.bririrex.ad.listener.adapter;

import android.os.Bundle;

import com.bririrex.ad.log.EventLogger;
import com.bririrex.ad.listener.ISplashADListener;
import com.bririrex.ad.service.LifeCycleDispatcher;
import com.bririrex.ad.util.Logger;

public class SplashADListenerWrapper implements ISplashADListener {

    private ISplashADListener listener;
    /**
     * Wall-clock ms of the latest show, read by onAdClose to work out the splash duration; a
     * failure sets it to 0.
     */
    private long startTime;

    public SplashADListenerWrapper(ISplashADListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdClicke(Bundle info) {
        Logger.info("Splash=======>>onAdClicke");
        EventLogger.getInstance().logSplashClick();
        if (listener != null) {
            listener.onAdClicke(info);
        }
    }

    @Override
    public void onAdClose(Bundle info) {
        // The duration is the time since the latest show. For example, a show at 2000 and a close
        // at 5000 give 3000.
        final long lasted = System.currentTimeMillis() - startTime;
        Logger.info("Splash=======>>onAdClose  " + lasted);
        EventLogger.getInstance().logSplashClose(lasted);
        if (listener != null) {
            listener.onAdClose(info);
        }
        // This runs after the caller's onAdClose, so the caller sees the close before the
        // dispatcher moves on.
        LifeCycleDispatcher.getInstance().next();
    }

    @Override
    public void onAdFaile(String message, Bundle info) {
        Logger.info("Splash=======>>onAdFaile");
        startTime = 0;
        if (listener != null) {
            listener.onAdFaile(message, info);
        }
        // This runs after the caller is told of the failure and replaces the next() call that a
        // normal close would make.
        LifeCycleDispatcher.getInstance().jumpToMainActivity();
    }

    @Override
    public void onAdShow(Bundle info) {
        Logger.info("Splash=======>>onAdShow");
        startTime = System.currentTimeMillis();
        EventLogger.getInstance().logSplashShow();
        if (listener != null) {
            listener.onAdShow(info);
        }
    }

}
