/*
 * Sits between an interstitial ad and the caller's IInterstialADListener. Each event is logged and
 * then forwarded, and a null caller listener is allowed. Show, click and close are reported to
 * EventLogger with the ad id. startTime is set on each show and read on close to report how long
 * the ad stayed open. A failure resets startTime to 0, which makes a later close report 0 instead
 * of a time measured from an older show.
 */
package com.bririrex.ad.listener.adapter;

import android.os.Bundle;

import com.bririrex.ad.log.EventLogger;
import com.bririrex.ad.listener.IInterstialADListener;
import com.bririrex.ad.util.Logger;

/**
 * 插屏广告
 */
public class InterstialADListenerWrapper implements IInterstialADListener {

    /**
     * Wall-clock ms of the latest show; 0 before any show or after a failure.
     */
    private long startTime;
    private String adId;
    private IInterstialADListener listener;

    public InterstialADListenerWrapper(String adId, IInterstialADListener listener) {
        this.adId = adId;
        this.listener = listener;
    }

    @Override
    public void onAdClick(Bundle info) {
        Logger.info("Interstial=======>>onAdClick");
        EventLogger.getInstance().logInterstitialClick(adId);
        if (listener != null) {
            listener.onAdClick(info);
        }
    }

    @Override
    public void onAdClose(Bundle info) {
        // Every close is logged, whether or not a show came first. lasted is ms since the latest
        // show, e.g. show at 4000 and close at 9000 gives 5000; without a show it is 0.
        final long lasted = startTime == 0 ? 0 : System.currentTimeMillis() - startTime;
        Logger.info("Interstial=======>>onAdClose  " + lasted);
        EventLogger.getInstance().logInterstitialClose(lasted, adId);
        if (listener != null) {
            listener.onAdClose(info);
        }
    }

    @Override
    public void onAdFaile(String message, Bundle info) {
        Logger.info("Interstial=======>>onAdFaile");
        // After this reset, a close with no new show logs a duration of 0.
        startTime = 0;
        if (listener != null) {
            listener.onAdFaile(message, info);
        }
    }

    @Override
    public void onAdLoadComple(Bundle info) {
        Logger.info("Interstial=======>>onAdLoadComple");
        if (listener != null) {
            listener.onAdLoadComple(info);
        }
    }

    @Override
    public void onAdShow(Bundle info) {
        Logger.info("Interstial=======>>onAdShow");
        // Each show overwrites the time, so the duration runs from the most recent show, not the
        // first.
        startTime = System.currentTimeMillis();
        EventLogger.getInstance().logInterstitialShow(adId);
        if (listener != null) {
            listener.onAdShow(info);
        }
    }

    @Override
    public void onStimulateSuccess(Bundle info) {
        Logger.info("Interstial=======>>onStimulateSuccess");
        if (listener != null) {
            listener.onStimulateSuccess(info);
        }
    }

}
