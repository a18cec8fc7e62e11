/*
 * Gives the ad framework a lifecycle listener whose every activity and splash callback does
 * nothing, so this channel adds no per-activity work. The one shared instance comes from
 * getInstance, and onKeyDown reports every key event as not handled.
 */
package com.bririrex.ad.service.listener.impl.ly;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.bririrex.ad.service.listener.ILifeCycleListener;

public class DJLINYOUAdLifeCycleImpl implements ILifeCycleListener {

    /**
     * Holder idiom: the JVM creates the instance only when getInstance first touches this class,
     * and class initialization makes that creation happen once even across threads.
     */
    static class InstanceHolder {
        private static final DJLINYOUAdLifeCycleImpl instance = new DJLINYOUAdLifeCycleImpl();
    }

    public static DJLINYOUAdLifeCycleImpl getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Private so getInstance is the only way to reach the object.
     */
    private DJLINYOUAdLifeCycleImpl() {
    }

    @Override
    public void onCreate(Activity act, Bundle savedInstanceState) {

    }

    @Override
    public void onRestart(Activity act) {

    }

    @Override
    public void onStart(Activity act) {

    }

    @Override
    public void onResume(Activity act) {

    }

    @Override
    public void onPause(Activity act) {

    }

    @Override
    public void onStop(Activity act) {

    }

    @Override
    public void onDestroy(Activity act) {

    }

    @Override
    public void onNewIntent(Activity act, Intent intent) {

    }

    @Override
    public void onSaveInstanceState(Activity act, Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Activity act, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {

    }

    /**
     * Returning false for every key code marks the event as not consumed, so a caller that checks
     * this result carries on with its own handling.
     */
    @Override
    public boolean onKeyDown(Activity act, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onBackPressed(Activity act) {

    }

    @Override
    public void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * The splash variants mirror the activity callbacks for the splash screen and, like them, are
     * empty here.
     */
    @Override
    public void onSplashCreate(Activity act, Bundle savedInstanceState) {

    }

    @Override
    public void onSplashRestart(Activity act) {

    }

    @Override
    public void onSplashStart(Activity act) {

    }

    @Override
    public void onSplashResume(Activity act) {

    }

    @Override
    public void onSplashPause(Activity act) {

    }

    @Override
    public void onSplashStop(Activity act) {

    }

    @Override
    public void onSplashDestroy(Activity act) {

    }

    @Override
    public void onSplashNewIntent(Activity act, Intent intent) {

    }

    @Override
    public void onSplashActivityResult(Activity act, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onSplashRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults) {

    }


}
