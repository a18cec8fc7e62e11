/*
 * Sits between a video ad and the caller's IVideoADListener. Each event is logged and forwarded,
 * and a null caller listener is allowed. Show, click and close are reported to EventLogger with
 * the ad id given at construction. The show time is kept in startTime, and a close reports the ms
 * since the latest show. Load, failure and reward are only logged and forwarded. Failure does not
 * touch startTime here.
 */
package com.bririrex.ad.listener.adapter;

import android.os.Bundle;

import com.bririrex.ad.log.EventLogger;
import com.bririrex.ad.listener.IVideoADListener;
import com.bririrex.ad.util.Logger;

/**
 * 视频广告
 */
public class VideoADListenerWrapper implements IVideoADListener {

    /**
     * Wall-clock ms of the latest show; it stays 0 until the first show.
     */
    private long startTime;
    private String adId;
    private IVideoADListener listener;

    public VideoADListenerWrapper(String adId, IVideoADListener listener) {
        this.adId = adId;
        this.listener = listener;
    }

    @Override
    public void onAdClick(Bundle info) {
        Logger.info("Video=======>>onAdClick");
        EventLogger.getInstance().logVideoClick(adId);
        if (listener != null) {
            listener.onAdClick(info);
        }
    }

    @Override
    public void onAdClose(Bundle info) {
        // The duration is ms since the latest show. For example, a show at 10000 and a close at
        // 40000 log 30000.
        final long lasted = System.currentTimeMillis() - startTime;
        Logger.info("Video=======>>onAdClose  " + lasted);
        EventLogger.getInstance().logVideoClose(lasted, adId);
        if (listener != null) {
            listener.onAdClose(info);
        }
    }

    @Override
    public void onAdFaile(String message, Bundle info) {
        Logger.info("Video=======>>onAdFaile");
        if (listener != null) {
            listener.onAdFaile(message, info);
        }
    }

    @Override
    public void onAdLoadComple(Bundle info) {
        Logger.info("Video=======>>onAdLoadComple");
        if (listener != null) {
            listener.onAdLoadComple(info);
        }
    }

    @Override
    public void onAdShow(Bundle info) {
        Logger.info("Video=======>>onAdShow");
        // Each show overwrites the time, so a replay measures from the newest show.
        startTime = System.currentTimeMillis();
        EventLogger.getInstance().logVideoShow(adId);
        if (listener != null) {
            listener.onAdShow(info);
        }
    }

    @Override
    public void onStimulateSuccess(Bundle info) {
        Logger.info("Video=======>>onStimulateSuccess");
        if (listener != null) {
            listener.onStimulateSuccess(info);
        }
    }

}
