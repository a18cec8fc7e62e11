/*
 * Sits between a banner ad and the caller's IBannerADListener. Each event is logged and then
 * forwarded. A null caller listener is allowed: the event is still logged, it just goes nowhere.
 * Show and click are reported to EventLogger with the AdBounds and ad id given at construction.
 * startTime links show to close, so a close can report how long the banner was on screen. A
 * failure clears startTime, so a close that follows without a new show is not timed.
 */
package com.bririrex.ad.listener.adapter;

import android.os.Bundle;

import com.bririrex.ad.log.EventLogger;
import com.bririrex.ad.listener.IBannerADListener;
import com.bririrex.ad.model.AdBounds;
import com.bririrex.ad.util.Logger;

public class BannerADListenerWrapper implements IBannerADListener{

    private IBannerADListener listener;
    private AdBounds adData;
    private String adId;

    public BannerADListenerWrapper(AdBounds adData, String adId, IBannerADListener listener) {
        this.adData = adData;
        this.adId = adId;
        this.listener = listener;
    }

    /**
     * 0 means no show has been timed since construction or the last failure; otherwise it holds
     * wall-clock ms of the first such show.
     */
    private long startTime = 0;

    @Override
    public void onAdClick(Bundle info) {
        Logger.info("Banner=======>>onAdClick");
        EventLogger.getInstance().logBannerClick(adData, adId);
        if (listener != null) {
            listener.onAdClick(info);
        }
    }

    @Override
    public void onAdClose(Bundle info) {
        // A close is sent to EventLogger only when a show was timed. For example, a show at 4000
        // and a close at 9000 log 5000; a close after a failure or with no show logs nothing but
        // is still forwarded.
        if (startTime > 0) {
            final long lasted = System.currentTimeMillis() - startTime;
            Logger.info("Banner=======>>onAdClose  " + lasted);
            EventLogger.getInstance().logBannerClose(adData, lasted, adId);
        }
        if (listener != null) {
            listener.onAdClose(info);
        }
    }

    @Override
    public void onAdFaile(String message, Bundle info) {
        Logger.info("Banner=======>>onAdFaile");
        // Clearing here stops a close that follows a failure from being timed against an earlier
        // show.
        startTime = 0;
        if (listener != null) {
            listener.onAdFaile(message, info);
        }
    }

    @Override
    public void onAdLoadComple(Bundle info) {
        Logger.info("Banner=======>>onAdLoadComple");
        if (listener != null) {
            listener.onAdLoadComple(info);
        }
    }

    @Override
    public void onAdShow(Bundle info) {
        Logger.info("Banner=======>>onAdShow");
        // Only the first show sets the time, so repeated shows measure from the earliest one. For
        // example, shows at 1000 and 3000 with a close at 6000 give 5000. Every show is still sent
        // to EventLogger.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        EventLogger.getInstance().logBannerShow(adData, adId);
        if (listener != null) {
            listener.onAdShow(info);
        }
    }

    @Override
    public void onStimulateSuccess(Bundle info) {
        Logger.info("Banner=======>>onStimulateSuccess");
        if (listener != null) {
            listener.onStimulateSuccess(info);
        }
    }

}
