/*
 * Builds analytics events for ad show, click and close actions plus app activation, and hands each
 * one to a ReportTask on a shared thread pool, so callers never wait for reporting. Every event is
 * a LinkedHashMap whose insertion order is func, adType, timestamp, then the optional online,
 * bounds and src keys. logActive alone has no adType. The methods share only the executor; each
 * call builds its own map, so calls do not affect one another.
 */
package com.bririrex.ad.log;

import android.text.TextUtils;

import com.bririrex.ad.task.ReportTask;
import com.bririrex.ad.model.AdBounds;
import com.bririrex.ad.model.TypeAd;
import com.bririrex.ad.model.TypeLog;
import com.bririrex.ad.util.CommonUtils;

import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventLogger {

    /**
     * A cached pool reuses idle threads and creates a new one when all are busy, so a burst of
     * events runs concurrently. Idle threads are reclaimed after about a minute.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    private EventLogger() {

    }

    public static EventLogger getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Splash events never carry src. online is recorded exactly as passed, with no unit
     * conversion.
     */
    public void logSplashClose(long online) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("func", TypeLog.DJ_AD_CLOSE.getName());
        params.put("adType", TypeAd.TYPE_SPLASH.getId());
        params.put("timestamp", CommonUtils.timestamp());
        params.put("online", online);
        // The map is built fully before execute and not touched afterwards, so the task can read
        // it on a pool thread without sharing it with the caller.
        executor.execute(new ReportTask(params));
    }

    public void logInterstitialClose(long online, String src) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("func", TypeLog.DJ_AD_CLOSE.getName());
        params.put("adType", TypeAd.TYPE_INTERSTIAL.getId());
        params.put("timestamp", CommonUtils.timestamp());
        params.put("online", online);
        // A null or empty src is sent as "", so the src key is always present in every event that
        // has it.
        params.put("src", TextUtils.isEmpty(src) ? "" : src);
        executor.execute(new ReportTask(params));
    }

    public void logBannerClose(AdBounds bounds, long online, String src) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("func", TypeLog.DJ_AD_CLOSE.getName());
        params.put("adType", TypeAd.TYPE_BANNER.getId());
        params.put("timestamp", CommonUtils.timestamp());
        params.put("online", online);
        // Bounds are optional. With null bounds the x, y, width and height keys are left out
        // entirely rather than sent as zero.
        if (bounds != null) {
            params.put("x", bounds.getX());
            params.put("y", bounds.getY());
            params.put("width", bounds.getWidth());
            params.put("height", bounds.getHeight());
        }
        params.put("src", TextUtils.isEmpty(src) ? "" : src);
        executor.execute(new ReportTask(params));
    }

    /**
     * Same banner layout as the close event, but without online, since show events carry no
     * duration.
     */
    public void logBannerShow(AdBounds bounds, String src) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("func", TypeLog.DJ_AD_SHOW.getName());
        params.put("adType", TypeAd.TYPE_BANNER.getId());
        params.put("timestamp", CommonUtils.timestamp());
        if (bounds != null) {
            params.put("x", bounds.getX());
            params.put("y", bounds.getY());
            params.put("width", bounds.getWidth());
            params.put("height", bounds.getHeight());
        }
        params.put("src", TextUtils.isEmpty(src) ? "" : src);
        executor.execute(new ReportTask(params));
    }

    /**
     * Mirrors logInterstitialClose, with only the adType changed to video.
     */
    public void logVideoClose(long online, String src) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("func", TypeLog.DJ_AD_CLOSE.getName());
        params.put("adType", TypeAd.TYPE_VIDEO.getId());
        params.put("timestamp", CommonUtils.timestamp());
        params.put("online", online);
        params.put("src", TextUtils.isEmpty(src) ? "" : src);
        executor.execute(new ReportTask(params));
    }

    /**
     * Click events use the same keys as show events; only func differs.
     */
    public void logBannerClick(AdBounds bounds, String src) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("func", TypeLog.DJ_AD_CLICK.getName());
        params.put("adType", TypeAd.TYPE_BANNER.getId());
        params.put("timestamp", CommonUtils.timestamp());
        if (bounds != null) {
            params.put("x", bounds.getX());
            params.put("y", bounds.getY());
            params.put("width", bounds.getWidth());
            params.put("height", bounds.getHeight());
        }
        params.put("src", TextUtils.isEmpty(src) ? "" : src);
        executor.execute(new ReportTask(params));
    }

    /**
     * Interstitial and video show and click events carry only func, adType, timestamp and src,
     * with no bounds.
     */
    public void logInterstitialShow(String src) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("func", TypeLog.DJ_AD_SHOW.getName());
        params.put("adType", TypeAd.TYPE_INTERSTIAL.getId());
        params.put("timestamp", CommonUtils.timestamp());
        params.put("src", TextUtils.isEmpty(src) ? "" : src);
        executor.execute(new ReportTask(params));
    }

    public void logInterstitialClick(String src) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("func", TypeLog.DJ_AD_CLICK.getName());
        params.put("adType", TypeAd.TYPE_INTERSTIAL.getId());
        params.put("timestamp", CommonUtils.timestamp());
        params.put("src", TextUtils.isEmpty(src) ? "" : src);
        executor.execute(new ReportTask(params));
    }

    public void logVideoShow(String src) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("func", TypeLog.DJ_AD_SHOW.getName());
        params.put("adType", TypeAd.TYPE_VIDEO.getId());
        params.put("timestamp", CommonUtils.timestamp());
        params.put("src", TextUtils.isEmpty(src) ? "" : src);
        executor.execute(new ReportTask(params));
    }

    public void logVideoClick(String src) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("func", TypeLog.DJ_AD_CLICK.getName());
        params.put("adType", TypeAd.TYPE_VIDEO.getId());
        params.put("timestamp", CommonUtils.timestamp());
        params.put("src", TextUtils.isEmpty(src) ? "" : src);
        executor.execute(new ReportTask(params));
    }

    /**
     * The activation event has no ad type, so its map holds just func and timestamp.
     */
    public void logActive() {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("func", TypeLog.DJ_LOG_ACTIVE.getName());
        params.put("timestamp", CommonUtils.timestamp());
        executor.execute(new ReportTask(params));
    }

    public void logSplashShow() {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("func", TypeLog.DJ_AD_SHOW.getName());
        params.put("adType", TypeAd.TYPE_SPLASH.getId());
        params.put("timestamp", CommonUtils.timestamp());
        executor.execute(new ReportTask(params));
    }

    /**
     * With logSplashShow, this is the only event besides logActive that has no src key.
     */
    public void logSplashClick() {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("func", TypeLog.DJ_AD_CLICK.getName());
        params.put("adType", TypeAd.TYPE_SPLASH.getId());
        params.put("timestamp", CommonUtils.timestamp());
        executor.execute(new ReportTask(params));
    }

    /**
     * Holder idiom: the single logger, and with it the thread pool, is created on the first
     * getInstance call.
     */
    static class InstanceHolder {
        private static final EventLogger INSTANCE = new EventLogger();
    }

}
