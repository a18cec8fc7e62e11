/*
 * Singleton lifecycle listener that routes activity callbacks to the ad and user services, with
 * most callbacks left empty. Splash resume and pause go to DJUCAdServiceImpl, where they control
 * when a splash close is reported to the caller. Activity destroy releases user-service and
 * ad-service state, including the banner window. The class holds no state of its own.
 */
package com.bririrex.ad.service.listener.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.bririrex.ad.service.listener.ILifeCycleListener;

public class DJUCAdLifeCycleImpl implements ILifeCycleListener {

    /**
     * Private, so the one instance comes from getInstance.
     */
    private DJUCAdLifeCycleImpl() {}

    public static DJUCAdLifeCycleImpl getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The holder class is initialised on the first getInstance call, which creates the singleton
     * lazily with thread safety from class initialisation.
     */
    static class InstanceHolder {
        private static final DJUCAdLifeCycleImpl instance = new DJUCAdLifeCycleImpl();
    }

    @Override
    public void onCreate(final Activity activity, final Bundle bundle) {
    }

    @Override
    public void onResume(final Activity activity) {
    }

    // 开屏广告执行resume
    @Override
    public void onSplashResume(final Activity activity) {
        // Resume either reports a splash close the SDK already signalled, or arms the close flag
        // for one still to come.
        DJUCAdServiceImpl.getInstance().onSplashResume(activity);
    }

    @Override
    public void onStart(final Activity activity) {
    }

    @Override
    public void onSplashStart(final Activity activity) {
    }

    @Override
    public void onRestart(final Activity activity) {
    }

    @Override
    public void onSplashRestart(final Activity activity) {
    }

    @Override
    public void onPause(final Activity activity) {
    }

    @Override
    public void onSplashPause(final Activity activity) {
        // Pause disarms the splash close flag, so a close arriving while paused is held until the
        // next resume.
        DJUCAdServiceImpl.getInstance().onSplashPause(activity);
    }

    @Override
    public void onBackPressed(final Activity activity) {
    }

    @Override
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
    }

    @Override
    public void onSplashActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
    }

    @Override
    public void onNewIntent(final Activity activity, final Intent intent) {
    }

    @Override
    public void onSplashNewIntent(final Activity activity, final Intent intent) {

    }

    @Override
    public void onRequestPermissionsResult(final Activity activity, final int requestCode, final String[] permissions, final int[] grantResults) {

    }

    @Override
    public void onSplashRequestPermissionsResult(final Activity activity, final int requestCode, final String[] permissions, final int[] grantResults) {

    }

    @Override
    public void onSaveInstanceState(final Activity activity, final Bundle bundle) {
    }

    @Override
    public void onRestoreInstanceState(final Activity activity, final Bundle bundle) {
    }

    @Override
    public void onStop(final Activity activity) {
    }

    @Override
    public void onSplashStop(final Activity activity) {
    }

    @Override
    public void onDestroy(final Activity activity) {
        // Both services are called on every activity destroy, the user service first; the ad
        // service releases its banner and forgets the interstitial activity if it is this one.
        DJUCUserServiceImpl.getInstance().onDestroy(activity);
        DJUCAdServiceImpl.getInstance().onDestroy(activity);
    }

    @Override
    public void onSplashDestroy(final Activity activity) {
    }

    @Override
    public boolean onKeyDown(final Activity activity, final int keyCode, final KeyEvent keyEvent) {
        // Returns false, so the key event is never claimed here.
        return false;
    }

    private void initADSdk(Activity activity) {
    }

    @Override
    public void onSplashCreate(Activity activity, Bundle bundle) {
    }
}
