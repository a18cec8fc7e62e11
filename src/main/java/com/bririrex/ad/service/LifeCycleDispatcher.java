/*
 * Forwards every main and splash activity lifecycle event to the currently installed
 * ILifeCycleListener, and decides when to leave the splash screen for the main activity.
 * splashActivity is captured in onSplashCreate, and mainActivityClass is set by the facade before
 * a splash ad is fetched. The splashFinished flag pairs two signals, the splash activity resuming
 * and an external next() call, and the jump happens on whichever comes second while the splash is
 * in the foreground. onSplashPause clears the flag, so a finish that arrives while the splash is
 * hidden is held until the next resume. Every event method assumes a listener has been set; the
 * facade constructor installs one.
 */
package com.bririrex.ad.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.bririrex.ad.service.listener.ILifeCycleListener;

/**
 * 生命周期管理类
 *
 */
public class LifeCycleDispatcher implements ILifeCycleListener {
    /**
     * 单例持有类
     */
    static class InstanceHolder {
        /**
         * LifeCycleDispatcher
         */
        private static final LifeCycleDispatcher instance = new LifeCycleDispatcher();
    }

    /**
     * ILifeCycleListener
     */
    private ILifeCycleListener listener;
    /**
     * 闪屏页面对应的Activity
     */
    private Activity splashActivity;
    /**
     * 首次ON_RESUME标记
     */
    private boolean splashFinished = false;

    /**
     * Stays null until a splash ad is fetched, and jumpToMainActivity does nothing while it is
     * null.
     */
    private Class<?> mainActivityClass;

    public static LifeCycleDispatcher getInstance() {
        return LifeCycleDispatcher.InstanceHolder.instance;
    }

    private LifeCycleDispatcher() {

    }

    public void setLifeCycleListener(ILifeCycleListener listener) {
        this.listener = listener;
    }

    public void setMainActivityClass(Class<?> activityClass) {
        if (activityClass == null) {
            throw new IllegalArgumentException("The activity that needs to jump is empty.");
        }
        mainActivityClass = activityClass;
    }

    /**
     * If the splash is resumed (flag true), this jumps at once. If it is paused (flag false), it
     * only sets the flag, and the next onSplashResume sees true and calls back here to jump.
     */
    public void next() {
        if (splashFinished) {
            jumpToMainActivity();
        } else {
            splashFinished = true;
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        listener.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed(Activity activity) {
        listener.onBackPressed(activity);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        listener.onCreate(activity, savedInstanceState);
    }

    @Override
    public void onDestroy(Activity activity) {
        listener.onDestroy(activity);
    }

    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return listener.onKeyDown(activity, keyCode, event);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        listener.onNewIntent(activity, intent);
    }

    @Override
    public void onPause(Activity activity) {
        listener.onPause(activity);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        listener.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart(Activity activity) {
        listener.onRestart(activity);
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        listener.onRestoreInstanceState(activity, savedInstanceState);
    }

    @Override
    public void onResume(Activity activity) {
        listener.onResume(activity);
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        listener.onSaveInstanceState(activity, outState);
    }

    @Override
    public void onSplashActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        listener.onSplashActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onSplashCreate(Activity activity, Bundle bundle) {
        // Kept for the later jump; it is never cleared, so it holds the most recent splash
        // activity.
        splashActivity = activity;
        listener.onSplashCreate(activity, bundle);
    }

    @Override
    public void onSplashDestroy(Activity activity) {
        listener.onSplashDestroy(activity);
    }

    @Override
    public void onSplashNewIntent(Activity activity, Intent intent) {
        listener.onSplashNewIntent(activity, intent);
    }

    @Override
    public void onSplashPause(Activity activity) {
        listener.onSplashPause(activity);
        // Clearing the flag on pause means a next() call during the pause only records the finish
        // instead of starting an activity from a hidden splash screen.
        splashFinished = false;
    }

    @Override
    public void onSplashRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        listener.onSplashRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onSplashRestart(Activity activity) {
        listener.onSplashRestart(activity);
    }

    @Override
    public void onSplashResume(Activity activity) {
        listener.onSplashResume(activity);
        // True here only when next() ran while the splash was paused. On the first resume after
        // create, the flag is still false and no jump happens.
        if (splashFinished) {
            next();
        }

        // Marks the splash as visible, so a later next() call jumps immediately.
        splashFinished = true;
    }

    @Override
    public void onSplashStart(Activity activity) {
        listener.onSplashStart(activity);
    }

    @Override
    public void onSplashStop(Activity activity) {
        listener.onSplashStop(activity);
    }

    @Override
    public void onStart(Activity activity) {
        listener.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        listener.onStop(activity);
    }

    /**
     * 从闪屏页跳转到主Activity
     */
    public synchronized void jumpToMainActivity() {
        // The jump is skipped when the channel handles the switch to the main activity itself,
        // when no target class or splash activity is known, or when the splash is already
        // finishing. The last check keeps repeated calls from starting the main activity twice.
        if (!AdServiceManager.getInstance().isSupportJump2MainActivity() && mainActivityClass != null &&
                splashActivity != null && !splashActivity.isFinishing()) {
            splashActivity.startActivity(new Intent(splashActivity, mainActivityClass));
            splashActivity.finish();
        }
    }
}
