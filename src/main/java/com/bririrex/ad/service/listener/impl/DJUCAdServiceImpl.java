/*
 * Singleton bridge between the framework's ad listener interfaces and the NGA ad SDK, covering
 * splash, rewarded video, interstitial and banner ads. The SDK must first be initialised through
 * initAD, which sets isInitAd asynchronously; until then each fetch only starts initialisation and
 * loads nothing, so callers must fetch again later. Each load builds an SDK properties object from
 * ids in the AdFrameCore properties and registers one of four SDK listener fields, which store the
 * ready controller, show it and forward show, click, close and failure events to the caller's
 * listener. Lifecycle calls from DJUCAdLifeCycleImpl gate the splash close and release the banner.
 */
package com.bririrex.ad.service.listener.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.sirius.nga.NGASDK;
import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGABannerController;
import cn.sirius.nga.properties.NGABannerListener;
import cn.sirius.nga.properties.NGABannerProperties;
import cn.sirius.nga.properties.NGAInsertController;
import cn.sirius.nga.properties.NGAInsertListener;
import cn.sirius.nga.properties.NGAInsertProperties;
import cn.sirius.nga.properties.NGAVideoController;
import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAVideoProperties;
import cn.sirius.nga.properties.NGAWelcomeListener;
import cn.sirius.nga.properties.NGAWelcomeProperties;
import cn.sirius.nga.properties.NGAdController;

import com.bririrex.ad.core.AdFrameCore;
import com.bririrex.ad.listener.IBannerADListener;
import com.bririrex.ad.listener.IInterstialADListener;
import com.bririrex.ad.listener.ISplashADListener;
import com.bririrex.ad.listener.IVideoADListener;
import com.bririrex.ad.model.TypeScreenOrientation;
import com.bririrex.ad.service.listener.IAdServiceListener;

import java.util.HashMap;
import java.util.Map;

public class DJUCAdServiceImpl implements IAdServiceListener {
    /**
     * Private so the only instance is the one held by InstanceHolder.
     */
    private DJUCAdServiceImpl() {}

    @Override
    public boolean isSupportVideo() {
        return true;//支持
    }

    public static DJUCAdServiceImpl getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public boolean isSupportSplash() {

        // Splash is reported as unsupported; fetchSplashAD only records its listener and
        // container.
        return false;
    }

    @Override
    public boolean isSupportJump2MainActivity() {
        return false;
    }

    /**
     * Splash close handshake flag: an SDK close and an activity resume must both arrive before the
     * caller hears onAdClose; onSplashPause resets it to false.
     */
    private boolean canCloseSplashAd = false;
    private ISplashADListener iSplashADListener;
    private IVideoADListener iVideoADListener;
    private IInterstialADListener iInterstialADListener;
    private IBannerADListener iBannerADListener;
    private ViewGroup viewSplashGroup;
    private NGAWelcomeProperties splashProperties;
    private NGAInsertController mInsertController;
    private NGAInsertProperties mInsertProperties;
    private NGAVideoController mVideoController;
    private NGAVideoProperties mVideoProperties;
    /**
     * Activity used to post interstitial display to its UI thread; onDestroy clears it when that
     * activity is destroyed.
     */
    private Activity mainActivity;
    private boolean isSplash=false;

    /**
     * Needs two calls to report a close: the first, with the flag false, only arms it; the second
     * notifies the listener. Example: the SDK's onCloseAd arrives while paused and arms the flag,
     * then onSplashResume calls again and the close is reported. The flag stays true afterwards,
     * so further calls notify again.
     */
    private void closeSplashAd() {
        if (canCloseSplashAd) {

            if (iSplashADListener != null) {

                iSplashADListener.onAdClose(null);
            }
        } else {
            canCloseSplashAd = true;
        }
    }

    /**
     * Loads a splash into adContainer using ids from the framework properties; results come back
     * through mSplashAdListener.
     */
    private void showSplashAd(Activity act, ViewGroup adContainer) {
        final String adSplashid = AdFrameCore.getInstance().getProperties().getProperty("adSplashid");
        final String adAppid = AdFrameCore.getInstance().getProperties().getProperty("adAppid");

        splashProperties = new NGAWelcomeProperties(act, adAppid, adSplashid, adContainer);
        splashProperties.setListener(mSplashAdListener);
        NGASDK ngasdk = NGASDKFactory.getNGASDK();
        ngasdk.loadAd(splashProperties);

    }

    /**
     * Banner container and the window manager it was added to; set by fetchBannerAD and cleared
     * together by closeBannerAd.
     */
    private RelativeLayout mBannerView;
    private ViewManager mWindowManager;
    private NGABannerProperties mBannerProperties;
    private NGABannerController mBannerController;
    /**
     * Forwards splash SDK events to iSplashADListener, which may be null, so each call is guarded.
     */
    NGAWelcomeListener mSplashAdListener = new NGAWelcomeListener() {
        @Override
        public void onClickAd() {
            SGLog.e("======mSplashAdListener====onClickAd");

            if (iSplashADListener != null) {

                iSplashADListener.onAdClicke(null);
            }

        }

        @Override
        public void onErrorAd(int code, String message) {
            SGLog.e("======mSplashAdListener====onErrorAd:" + message);

            if (iSplashADListener != null) {

                iSplashADListener.onAdFaile(message, null);
            }
            // Arms the flag first so the following close notifies at once instead of waiting for a
            // resume.
            canCloseSplashAd = true;
            closeSplashAd();
        }

        @Override
        public void onShowAd() {
            SGLog.e("======mSplashAdListener====onShowAd");

            if (iSplashADListener != null) {

                iSplashADListener.onAdShow(null);
            }
        }

        @Override
        public void onCloseAd() {
            SGLog.e("======mSplashAdListener====onCloseAd");
            // Reports the close now if a resume already armed the flag; otherwise arms it so the
            // next resume reports it.
            closeSplashAd();

        }

        @Override
        public <T extends NGAdController> void onReadyAd(final T controller) {
            SGLog.e("======mSplashAdListener====onReadyAd");

        }

        @Override
        public void onRequestAd() {
            SGLog.e("======mSplashAdListener====onRequestAd");

        }

        @Override
        public void onTimeTickAd(final long millisUntilFinished) {
            SGLog.e("======mSplashAdListener====onTimeTickAd:" + millisUntilFinished);

        }
    };
    /**
     * Forwards video SDK events; on close and on error the controller is destroyed before the
     * caller is told.
     */
    NGAVideoListener mVideoAdListener = new NGAVideoListener() {
        @Override
        public void onShowAd() {
            SGLog.e("=====mVideoAdListener===onShowAd");
            if (iVideoADListener != null) {
                iVideoADListener.onAdShow(null);
            }
        }

        @Override
        public void onClickAd() {
            SGLog.e("=====mVideoAdListener===onClickAd");
            if (iVideoADListener != null) {
                iVideoADListener.onAdClick(null);
            }
        }

        @Override
        public void onCloseAd() {
            SGLog.e("=====mVideoAdListener===onCloseAd");
            //关闭广告，销毁资源
            closeVideoAd();


            if (iVideoADListener != null) {
                iVideoADListener.onAdClose(null);
            }
        }

        @Override
        public void onErrorAd(final int code, final String message) {
            SGLog.e("=====mVideoAdListener===onErrorAd:" + message);
            closeVideoAd();
            if (iVideoADListener != null) {

                iVideoADListener.onAdFaile(message, null);
            }
        }

        @Override
        public void onRequestAd() {
            SGLog.e("=====mVideoAdListener===onRequestAd");

        }

        @Override
        public <T extends NGAdController> void onReadyAd(final T controller) {
            SGLog.e("=====mVideoAdListener===onReadyAd");
            // The video is shown as soon as it is ready; there is no separate show step for
            // callers.
            mVideoController = (NGAVideoController) controller;
            showVideoAd();
        }

        @Override
        public void onCompletedAd() {
            SGLog.e("=====mVideoAdListener===onCompletedAd");
            if (iVideoADListener != null) {
                // Playback completion is reported as the reward success event.
                iVideoADListener.onStimulateSuccess(null);
            }
        }
    };
    /**
     * Forwards interstitial events; unlike video, the caller hears of a close before the
     * controller is released.
     */
    NGAInsertListener mInsertAdListener = new NGAInsertListener() {
        @Override
        public void onShowAd() {

            if (iInterstialADListener != null) {
                iInterstialADListener.onAdShow(null);
            }


            SGLog.e("=====mInsertAdListener===onShowAd");
        }

        @Override
        public void onRequestAd() {

            SGLog.e("=====mInsertAdListener===onRequestAd");
        }

        @Override
        public <T extends NGAdController> void onReadyAd(final T controller) {

            SGLog.e("=====mInsertAdListener===onReadyAd");
            mInsertController = (NGAInsertController) controller;
            // showInsertAd posts through mainActivity, so nothing shows if that activity was
            // destroyed in the meantime.
            showInsertAd();
        }

        @Override
        public void onCloseAd() {
            SGLog.e("=====mInsertAdListener===onCloseAd");
            if (iInterstialADListener != null) {
                iInterstialADListener.onAdClose(null);
            }
            closeInsertAd();
        }

        @Override
        public void onClickAd() {
            SGLog.e("=====mInsertAdListener===onClickAd");
            if (iInterstialADListener != null) {
                iInterstialADListener.onAdClick(null);
            }
        }

        @Override
        public void onErrorAd(final int code, final String message) {
            SGLog.e("=====mInsertAdListener===onErrorAd:" + message);
            // A failure only notifies; any stored controller is left as it is.
            if (iInterstialADListener != null) {
                iInterstialADListener.onAdFaile(message, null);
            }
        }
    };

    /**
     * Forwards banner events; the ready controller is shown into the container window built by
     * fetchBannerAD.
     */
    NGABannerListener mBannerAdListener = new NGABannerListener() {

        @Override
        public void onRequestAd() {
            SGLog.e("=====mBannerAdListener===onRequestAd");
        }

        @Override
        public <T extends NGAdController> void onReadyAd(final T controller) {
            SGLog.e("=====mBannerAdListener===onReadyAd");
            mBannerController = (NGABannerController) controller;
            // Makes the hidden container visible once the ad can be shown.
            showBannerAd();
        }

        @Override
        public void onShowAd() {
            SGLog.e("=====mBannerAdListener===onShowAd");

            if (iBannerADListener != null) {
                iBannerADListener.onAdShow(null);
            }

        }

        @Override
        public void onCloseAd() {
            SGLog.e("=====mBannerAdListener===onCloseAd");
            // The banner window is removed before the caller is told of the close.
            closeBannerAd();
            if (iBannerADListener != null) {
                iBannerADListener.onAdClose(null);
            }
        }

        @Override
        public void onErrorAd(final int code, final String message) {


            SGLog.e("=====mBannerAdListener===onErrorAd:" + message);
            if (iBannerADListener != null) {
                iBannerADListener.onAdFaile(message, null);
            }
        }

        @Override
        public void onClickAd() {
            SGLog.e("=====mBannerAdListener===onClickAd");

            if (iBannerADListener != null) {
                iBannerADListener.onAdClick(null);
            }
        }
    };

    /**
     * Set only by the init success callback; it stays false after a failed init, so each later
     * fetch calls initAD again.
     */
    private boolean isInitAd = false;

    /**
     * Initialised on the first getInstance call, creating the singleton lazily through class
     * initialisation.
     */
    static class InstanceHolder {
        private static final DJUCAdServiceImpl instance = new DJUCAdServiceImpl();
    }

    @Override
    public void fetchSplashAD(final Activity activity, final ViewGroup viewGroup, final TypeScreenOrientation typeScreenOrientation,
                              final ISplashADListener iSplashADListener) {
        // Only records the listener and container; nothing is loaded here.
        this.iSplashADListener = iSplashADListener;
        viewSplashGroup = viewGroup;
    }

    @Override
    public void fetchVideoAD(final Activity act, final Bundle extra, final IVideoADListener iVideoADListener) {

        // Without init this call only starts initialisation; the caller's listener is neither
        // stored nor notified, so the fetch has to be repeated after init succeeds.
        if (isInitAd) {
            SGLog.e("==fetchVideoAD===isinitTrue");

            // Ids are read from the framework properties on every fetch.
            final String adVedioid = AdFrameCore.getInstance().getProperties().getProperty("adVedioid");
            final String adAppid = AdFrameCore.getInstance().getProperties().getProperty("adAppid");
            this.iVideoADListener = iVideoADListener;
            mVideoProperties = new NGAVideoProperties(act, adAppid, adVedioid);

            mVideoProperties.setListener(mVideoAdListener);
            final NGASDK ngasdk = NGASDKFactory.getNGASDK();
            ngasdk.loadAd(mVideoProperties);
        } else {
            SGLog.e("==fetchVideoAD===isinitFalse");
            initAD(act, null);
        }


    }

    /**
     * Called from onReadyAd right after the controller is stored.
     */
    private void showVideoAd() {
        if (mVideoController != null) {
            mVideoController.showAd();
        }
    }

    /**
     * Destroys and drops the controller, so a second call does nothing.
     */
    public void closeVideoAd() {
        if (mVideoController != null) {
            mVideoController.destroyAd();
            mVideoController = null;
        }
    }


    //插屏广告
    @Override
    public void fetchInterstialAD(final Activity activity, final Bundle extra, final IInterstialADListener iInterstialADListener) {
        if (isInitAd) {
            SGLog.e("===fetchInterstialAD===isinitTrue");
            final String adInsertid = AdFrameCore.getInstance().getProperties().getProperty("adInsertid");
            final String adAppid = AdFrameCore.getInstance().getProperties().getProperty("adAppid");

            this.iInterstialADListener = iInterstialADListener;

            // Kept so showInsertAd can reach this activity's UI thread.
            this.mainActivity = activity;
            mInsertProperties = new NGAInsertProperties(activity, adAppid, adInsertid, null);

            mInsertProperties.setListener(mInsertAdListener);
            final NGASDK ngasdk = NGASDKFactory.getNGASDK();
            ngasdk.loadAd(mInsertProperties);
        } else {
            SGLog.e("===fetchInterstialAD===isinitfalse");
            initAD(activity, null);
        }
    }

    /**
     * Cancels then closes the controller and drops it; does nothing when none is held.
     */
    public void closeInsertAd() {
        if (mInsertController != null) {

            mInsertController.cancelAd();
            mInsertController.closeAd();
            mInsertController = null;

        }
    }

    /**
     * Display is posted to the activity's UI thread; the controller is checked again inside the
     * Runnable because closeInsertAd may clear it before it runs.
     */
    private void showInsertAd() {
        if (mainActivity != null) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mInsertController != null) {
                        mInsertController.showAd();
                    }

                }
            });

        }
    }

    /**
     * Starts SDK initialisation and returns before it finishes; isInitAd becomes true only in the
     * success callback, so a fetch made right after still takes its init branch.
     */
    @Override
    public void initAD(final Activity activity, final Bundle extra) {

        SGLog.e("===initAD=======");

        final String adAppid = AdFrameCore.getInstance().getProperties().getProperty("adAppid");
        //获取NGASDK实例对象
        final NGASDK ngasdk = NGASDKFactory.getNGASDK();

        //设置初始化参数。
        Map<String, Object> args = new HashMap<>();
        args.put("appId", adAppid);//必填：配置申请获得的广告AppId。
        args.put("debugMode", false);//可选：配置是否开启调试模式。

        //初始化（并非广告内容初始化）
        ngasdk.init(activity, args, new NGASDK.InitCallback() {
            @Override
            public void success() {
                SGLog.e("====init==AD===succ");
                isInitAd = true;
            }

            @Override
            public void fail(final Throwable throwable) {

                // Failure only logs; isInitAd stays false, so the next fetch retries initAD.
                SGLog.e("====init==AD===f");
            }
        });

    }


    /**
     * Rebuilds the banner on each call: any earlier banner is closed, a new hidden container
     * window is added at the top or bottom, and the ad is loaded into it; the container becomes
     * visible only when the SDK reports it ready.
     */
    @Override
    public void fetchBannerAD(Activity act, int x, int y, int width, int height, int interval, boolean isShowClose, Bundle bundle, IBannerADListener iBannerADListener) {
        SGLog.e("=======banner===AD");
        if (isInitAd) {
            SGLog.e("===fetchBannerAD===isinittrue");
            this.iBannerADListener = iBannerADListener;

            final String adBannerid = AdFrameCore.getInstance().getProperties().getProperty("adBannerid");
            final String adAppid = AdFrameCore.getInstance().getProperties().getProperty("adAppid");


            //以屏幕高度的一半作为判断广告放在顶部还是底部的界线。
            int midline = 800;
            // The midline stays 800 when no window manager is available.
            WindowManager wm = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
            if (null != wm) {
                Point size = new Point();
                wm.getDefaultDisplay().getSize(size);
                // A display 1920 px tall gives a midline of 960.
                midline = size.y / 2;
            }
            SGLog.e("====fetchBannerAD===height:" + height);
            SGLog.e("====fetchBannerAD===heightY:" + midline);
            // The previous banner window and controller are released before a new one is added, so
            // at most one banner window is held at a time.
            closeBannerAd();

            mBannerView = new RelativeLayout(act);//创建广告位视图容器，使用无界面参数值显示广告。
            mBannerView.setBackgroundColor(act.getResources().getColor(android.R.color.darker_gray));

            //将广告容器加入窗口。
            final WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams();
            // The window's size follows the container's content.
            windowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            windowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            windowLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

            // A requested y above the midline puts the banner at the top, otherwise at the
            // bottom: with a midline of 960, y 300 goes top and y 1200 goes bottom.
            if (y < midline) {
                windowLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            }

            // Not focusable, so the banner window does not take key focus from the activity.
            windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            mWindowManager = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
            mWindowManager.addView(mBannerView, windowLayoutParams);

            //创建广告参数对象。
            mBannerProperties = new NGABannerProperties(act, adAppid, adBannerid, mBannerView);//需要实现接口，并指定自动加载广告布局。

            mBannerProperties.setListener(mBannerAdListener);
            final NGASDK ngasdk = NGASDKFactory.getNGASDK();
            ngasdk.loadAd(mBannerProperties);
            // Hidden until onReadyAd shows the ad.
            mBannerView.setVisibility(View.GONE);
        } else {
            SGLog.e("===fetchBannerAD===isinitfalse");
            initAD(act, null);

        }
    }

    @Override
    public void hideBannerAD(Activity activity) {
        // Hiding removes the banner window and closes the controller rather than only making it
        // invisible, so the next fetch builds it again.
        closeBannerAd();
    }

    private void closeBannerAd() {
        // The window is removed only when one was added; both references are cleared so a second
        // close does nothing.
        if (mWindowManager != null) {
            //移除容器。
            mWindowManager.removeView(mBannerView);
            mBannerView = null;
            mWindowManager = null;

        }
        // Handled apart from the window because a load still in progress has a window but no
        // controller yet.
        if (mBannerController != null) {
            mBannerController.closeAd();
            mBannerController = null;
        }

    }

    private void showBannerAd() {
        // A banner closed while it was loading has no container left to show.
        if (mBannerController != null && mBannerView != null) {
            mBannerController.showAd();
            mBannerView.setVisibility(View.VISIBLE);
        }

    }

    //splash执行closeSplashAd
    public void onSplashResume(Activity activity) {
        SGLog.e("====onSplashResume===");
        // Either arms the close flag or, if the SDK already closed the splash, reports the close.
        closeSplashAd();
    }

    //splash执行
    public void onSplashPause(Activity activity) {
        SGLog.e("====onSplashPause===");
        // Disarms the flag so a close arriving while paused waits for the next resume.
        canCloseSplashAd = false;
    }

    /**
     * Called on every activity destroy; the banner is released, and the interstitial's activity
     * when it is the one destroyed.
     */
    public void onDestroy(Activity activity) {
        closeBannerAd();
        if (mainActivity == activity) {
            mainActivity = null;
        }
    }
}
