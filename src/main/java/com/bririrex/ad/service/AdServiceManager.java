package com.bririrex.ad.service;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.bririrex.ad.listener.IBannerADListener;
import com.bririrex.ad.listener.IInterstialADListener;
import com.bririrex.ad.listener.ISplashADListener;
import com.bririrex.ad.listener.IVideoADListener;
import com.bririrex.ad.listener.adapter.BannerADListenerWrapper;
import com.bririrex.ad.listener.adapter.InterstialADListenerWrapper;
import com.bririrex.ad.listener.adapter.SplashADListenerWrapper;
import com.bririrex.ad.listener.adapter.VideoADListenerWrapper;
import com.bririrex.ad.model.AdBounds;
import com.bririrex.ad.model.TypeScreenOrientation;
import com.bririrex.ad.service.listener.IAdServiceListener;

/**
 * 广告管理类，将广告请求转发给渠道广告实现
 *
 */
public class AdServiceManager {
    /**
     * 单例持有类
     */
    static class InstanceHolder {
        /**
         * AdServiceManager
         */
        private static final AdServiceManager instance = new AdServiceManager();
    }

    /**
     * AdServiceListener
     */
    private IAdServiceListener adServiceListener;

    private AdServiceManager() {

    }

    public static AdServiceManager getInstance() {
        return AdServiceManager.InstanceHolder.instance;
    }

    public void setAdServiceListener(IAdServiceListener adServiceListener) {
        this.adServiceListener = adServiceListener;
    }

    /**
     * 加载Banner广告
     *
     * @param activity 对应的Activity
     * @param adId     广告位id
     * @param x        广告位X坐标，像素坐标
     * @param y        广告位Y坐标，像素坐标
     * @param width    广告位宽度,像素值
     * @param height   广告位高度,像素值
     * @param duration 广告条持续时间,时间单位s
     * @param closable true:可手动关闭/false:不可手动关闭
     * @param listener Banner广告加载结果回调
     */
    public void fetchBannerAD(Activity activity, String adId, int x, int y, int width, final int height, int duration, boolean closable, IBannerADListener listener) {
        adServiceListener.fetchBannerAD(activity, x, y, width, height, duration, closable, null, new BannerADListenerWrapper(new AdBounds(x, y, width, height), adId, listener));
    }

    /**
     * 加载插屏广告
     *
     * @param activity 对应的Activity
     * @param adId     广告位id
     * @param listener 插屏广告加载结果回调
     */
    public void fetchInterstialAD(Activity activity, String adId, IInterstialADListener listener) {
        adServiceListener.fetchInterstialAD(activity, null, new InterstialADListenerWrapper(adId, listener));
    }

    /**
     * 加载闪屏广告
     *
     * @param activity         对应的Activity
     * @param splashADViewGoup 闪屏父布局
     * @param screenOrientation 闪屏渲染横竖屏方向
     * @param listener         闪屏广告加载结果回调
     */
    public void fetchSplashAD(Activity activity, ViewGroup splashADViewGoup, TypeScreenOrientation screenOrientation, ISplashADListener listener) {
        adServiceListener.fetchSplashAD(activity, splashADViewGoup, screenOrientation, new SplashADListenerWrapper(listener));
    }

    /**
     * 加载视频广告
     *
     * @param activity 对应的Activity
     * @param adId     广告位id
     * @param listener 视频广告加载结果回调
     */
    public void fetchVideoAD(Activity activity, String adId, IVideoADListener listener) {
        adServiceListener.fetchVideoAD(activity, null, new VideoADListenerWrapper(adId, listener));
    }

    /**
     * 隐藏 Banner
     */
    public void hideBannerAD(Activity activity) {
        try {
            adServiceListener.hideBannerAD(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化广告
     *
     * @param activity  Activity
     * @param adSetting AdSetting
     */
    public void initAD(Activity activity, Bundle adSetting) {
        adServiceListener.initAD(activity, adSetting);
    }

    /**
     * 是否支持自己跳转入口Activity
     * true为自己跳转，false为SDK跳转拉起
     */
    public boolean isSupportJump2MainActivity() {
        return adServiceListener.isSupportJump2MainActivity();
    }

    /**
     * 是否支持开屏广告
     */
    public boolean isSupportSplash() {
        return adServiceListener.isSupportSplash();
    }

    /**
     * 是否支持视频广告
     */
    public boolean isSupportVideo() {
        return adServiceListener.isSupportVideo();
    }

}
