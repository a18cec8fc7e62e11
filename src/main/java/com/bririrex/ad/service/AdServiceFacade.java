/*
 * Single entry point the game calls for ads, user services and activity lifecycle events. The
 * constructor takes the three singletons (user manager, ad manager and lifecycle dispatcher) and
 * installs the DJLINYOU implementations as their listeners; the protected setters can later
 * replace them. Ad fetch and hide calls go to AdServiceManager inside try/catch, so a thrown
 * exception is printed and never reaches the caller, while user and lifecycle calls are forwarded
 * without that guard. The splash fetch also registers the main activity class on the dispatcher,
 * and onDestroy shuts down AdFrameCore after forwarding the event.
 */
package com.bririrex.ad.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.bririrex.ad.core.AdFrameCore;
import com.bririrex.ad.listener.IBannerADListener;
import com.bririrex.ad.listener.IExitListener;
import com.bririrex.ad.listener.IInitListener;
import com.bririrex.ad.listener.IInterstialADListener;
import com.bririrex.ad.listener.ISplashADListener;
import com.bririrex.ad.listener.IUserListener;
import com.bririrex.ad.listener.IVideoADListener;
import com.bririrex.ad.service.listener.IAdServiceListener;
import com.bririrex.ad.service.listener.ILifeCycleListener;
import com.bririrex.ad.service.listener.IUserServiceListener;
import com.bririrex.ad.service.listener.impl.ly.DJLINYOUAdLifeCycleImpl;
import com.bririrex.ad.service.listener.impl.ly.DJLINYOUAdServiceImpl;
import com.bririrex.ad.service.listener.impl.ly.DJLINYOUUserServiceImpl;
import com.bririrex.ad.util.Logger;

/**
 * AD SDK入口类，初始化SDK，加载广告
 *
 */
public class AdServiceFacade {
    /**
     * 用户管理类
     */
    private UserManager userServiceManager;
    /**
     * 广告管理类
     */
    private AdServiceManager adServiceManager;
    /**
     * 生命周期管理类
     */
    private LifeCycleDispatcher lifeCycleDispatcher;

    /**
     * Because the managers are process-wide singletons, building a second facade re-installs the
     * default DJLINYOU listeners and overwrites any listener set earlier through the protected
     * setters.
     */
    protected AdServiceFacade() {
        this.userServiceManager = UserManager.getInstance();
        this.adServiceManager = AdServiceManager.getInstance();
        this.lifeCycleDispatcher = LifeCycleDispatcher.getInstance();
        this.userServiceManager.setUserServiceListener(DJLINYOUUserServiceImpl.getInstance());
        this.adServiceManager.setAdServiceListener(DJLINYOUAdServiceImpl.getInstance());
        this.lifeCycleDispatcher.setLifeCycleListener(DJLINYOUAdLifeCycleImpl.getInstance());
    }

    /**
     * Called only from onDestroy, after the lifecycle listener has seen the destroy event.
     */
    private void exit() {
        AdFrameCore.getInstance().close();
    }

    /**
     * 初始化聚合广告SDK
     */
    protected void initAD(Activity activity) {
        // No settings bundle is passed, so the ad listener's initAD always receives null here.
        this.adServiceManager.initAD(activity, null);
    }

    protected void initUserService(Activity activity, IInitListener listener) {
        // The settings bundle is null here too; the init result is reported through the given
        // IInitListener.
        this.userServiceManager.init(activity, null, listener);
    }

    /**
     * 设置广告相关回调
     */
    protected void setAdServiceListener(IAdServiceListener adServiceListener) {
        this.adServiceManager.setAdServiceListener(adServiceListener);
    }

    /**
     * 设置广告生命周期回调
     */
    protected void setLifeCycleListener(ILifeCycleListener lifeCycleListener) {
        this.lifeCycleDispatcher.setLifeCycleListener(lifeCycleListener);
    }

    /**
     * 设置用户服务回调
     */
    protected void setUserServiceListener(IUserServiceListener userServiceListener) {
        this.userServiceManager.setUserServiceListener(userServiceListener);
    }

    public void exitGame(Activity activity, IExitListener listener) {
        this.userServiceManager.exitGame(activity, listener);
    }

    /**
     * Pixel position and size go on unchanged to AdServiceManager, which also wraps them in
     * AdBounds for the listener wrapper.
     */
    public void fetchBannerAD(Activity activity, String adId, int x, int y, int width, int height, int duration, boolean closable, IBannerADListener listener) {
        try {
            // Any refresh interval outside 30 to 120 seconds is replaced by 30, not by the nearer
            // bound. For example, 10 becomes 30 and 200 also becomes 30, while 60 is kept.
            if (duration < 30 || duration > 120) {
                Logger.warning("Banner interval should in 30-120s, please check it");
                duration = 30;
            }
            this.adServiceManager.fetchBannerAD(activity, adId, x, y, width, height, duration, closable, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchInterstialAD(Activity activity, String adId, IInterstialADListener
            listener) {
        try {
            this.adServiceManager.fetchInterstialAD(activity, adId, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchSplashAD(Activity activity, ViewGroup viewGroup, Class<?> mainActivityClass, ISplashADListener listener) {
        try {
            // This must run before the fetch. A null class makes setMainActivityClass throw
            // IllegalArgumentException, which the catch below swallows, so no splash ad is
            // requested in that case.
            this.lifeCycleDispatcher.setMainActivityClass(mainActivityClass);
            // Orientation comes from the global AdSetting, not from the caller.
            this.adServiceManager.fetchSplashAD(activity, viewGroup, AdFrameCore.getInstance().getAdSetting().getScreenOrientation(), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchVideoAD(Activity activity, String adId, IVideoADListener listener) {
        try {
            this.adServiceManager.fetchVideoAD(activity, adId, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUid() {
        // Returns whatever was last stored through setUid, or the core's own value if setUid never
        // stored one.
        return AdFrameCore.getInstance().getUid();
    }

    /**
     * 隐藏 Banner
     */
    public void hideBannerAD(Activity activity) {
        try {
            // AdServiceManager.hideBannerAD has its own catch as well, so this outer catch only
            // sees failures before that call.
            adServiceManager.hideBannerAD(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideFloat(Activity activity) {
        this.userServiceManager.hideFloat(activity);
    }

    public boolean isSupportSplash() {
        return this.adServiceManager.isSupportSplash();
    }

    /**
     * 是否支持视频广告
     */
    public boolean isSupportVideo() {
        return this.adServiceManager.isSupportVideo();
    }

    public void login(Activity activity, Bundle loginParam) {
        this.userServiceManager.login(activity, loginParam);
    }

    public void logout(Activity activity, Bundle loginParam) {
        this.userServiceManager.logout(activity, loginParam);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        this.lifeCycleDispatcher.onActivityResult(activity, requestCode, resultCode, intent);
    }

    public void onBackPressed(Activity activity) {
        this.lifeCycleDispatcher.onBackPressed(activity);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        this.lifeCycleDispatcher.onCreate(activity, savedInstanceState);
    }

    public void onDestroy(Activity activity) {
        // The listener gets the destroy event first, while AdFrameCore is still open; exit() runs
        // only after it returns.
        this.lifeCycleDispatcher.onDestroy(activity);
        exit();
    }

    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return this.lifeCycleDispatcher.onKeyDown(activity, keyCode, event);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        this.lifeCycleDispatcher.onNewIntent(activity, intent);
    }

    public void onPause(Activity activity) {
        this.lifeCycleDispatcher.onPause(activity);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        this.lifeCycleDispatcher.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onRestart(Activity activity) {
        this.lifeCycleDispatcher.onRestart(activity);
    }

    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        this.lifeCycleDispatcher.onRestoreInstanceState(activity, savedInstanceState);
    }

    public void onResume(Activity activity) {
        this.lifeCycleDispatcher.onResume(activity);
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
        this.lifeCycleDispatcher.onSaveInstanceState(activity, outState);
    }

    public void onSplashActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        this.lifeCycleDispatcher.onSplashActivityResult(activity, requestCode, resultCode, intent);
    }

    public void onSplashCreate(Activity activity, Bundle bundle) {
        this.lifeCycleDispatcher.onSplashCreate(activity, bundle);
    }

    public void onSplashDestroy(Activity activity) {
        this.lifeCycleDispatcher.onSplashDestroy(activity);
    }

    public void onSplashNewIntent(Activity activity, Intent intent) {
        this.lifeCycleDispatcher.onSplashNewIntent(activity, intent);
    }

    public void onSplashPause(Activity activity) {
        this.lifeCycleDispatcher.onSplashPause(activity);
    }

    public void onSplashRestart(Activity activity) {
        this.lifeCycleDispatcher.onSplashRestart(activity);
    }

    public void onSplashResume(Activity activity) {
        this.lifeCycleDispatcher.onSplashResume(activity);
    }

    public void onSplashStart(Activity activity) {
        this.lifeCycleDispatcher.onSplashStart(activity);
    }

    public void onSplashStop(Activity activity) {
        this.lifeCycleDispatcher.onSplashStop(activity);
    }

    public void onStart(Activity activity) {
        this.lifeCycleDispatcher.onStart(activity);
    }

    public void onStop(Activity activity) {
        this.lifeCycleDispatcher.onStop(activity);
    }

    public void payFixed(Activity activity, String productId, String productName, int productPrice, int productRatio, String virtualCoinName, String extraInfo) {
        this.userServiceManager.payFixed(activity, productId, productName, productPrice, productRatio, virtualCoinName, extraInfo);
    }

    public void setUid(String uid) {
        // An empty or null uid is logged and ignored, so the login state stays as it was.
        if (TextUtils.isEmpty(uid)) {
            Logger.warning("***** uid is empty *****");
            return;
        }
        // When the game's setting says login is not supported, a non-empty uid is silently dropped
        // and the user is not marked as logged in.
        if (AdFrameCore.getInstance().getAdSetting().isGameSupportLogin()) {
            AdFrameCore.getInstance().setUid(uid);
            this.userServiceManager.setLogin(true);
        }
    }

    public void setUserListener(IUserListener userListener) {
        this.userServiceManager.setUserListener(userListener);
    }

    public void showFloat(Activity activity) {
        this.userServiceManager.showFloat(activity);
    }
}
