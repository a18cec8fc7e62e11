/*
 * Passes each Android Activity lifecycle event, with the Activity involved, to an implementation,
 * and has a matching Splash-prefixed set for a splash screen. The splash set has no counterparts
 * for onSaveInstanceState, onRestoreInstanceState, onBackPressed or onKeyDown.
 */
package com.bririrex.ad.service.listener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * 生命周期管理接口
 */
public interface ILifeCycleListener {

    /**
     * 创建activity时调用
     * @param activity
     * @param savedInstanceState
     */
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onRestart(Activity activity);
    void onStart(Activity activity);
    void onResume(Activity activity);
    void onPause(Activity activity);
    void onStop(Activity activity);

    /**
     * 销毁activity时调用
     *
     * @param activity
     */
    void onDestroy(Activity activity);

    /**
     * Receives requestCode, resultCode and data in the same form that Activity.onActivityResult
     * gets them.
     */
    void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Activity activity,Bundle outState);
    void onRestoreInstanceState(Activity activity,Bundle state);

    /**
     * 接收请求权限的回调
     *
     * @param activity
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    void onRequestPermissionsResult(Activity activity,int requestCode, String[] permissions, int[] grantResults);

    void onNewIntent(Activity activity,Intent intent);

    /**
     * 返回按键消息。
     * @param activity
     */
    void onBackPressed(Activity activity);
    /**
     * Returns a boolean, as Activity.onKeyDown does, where true means the key event was handled.
     */
    boolean onKeyDown(Activity activity,int keyCode, KeyEvent event);

    /**
     * Receives the splash screen's savedInstanceState, as onCreate does for the main Activity.
     */
    void onSplashCreate(Activity activity,Bundle savedInstanceState);
    void onSplashRestart(Activity activity);
    void onSplashStart(Activity activity);
    void onSplashResume(Activity activity);
    void onSplashPause(Activity activity);
    void onSplashStop(Activity activity);
    void onSplashDestroy(Activity activity);
    void onSplashActivityResult(Activity activity,int requestCode, int resultCode, Intent data);
    void onSplashRequestPermissionsResult(Activity activity,int requestCode, String[] permissions, int[] grantResults);
    void onSplashNewIntent(Activity activity,Intent intent);
}
