package com.bririrex.ad.service.listener.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.ViewGroup;

import com.bririrex.ad.AdWorkerFactory;
import com.bririrex.ad.listener.ISplashADListener;
import com.ly.unity.slm.AppTestBase;
import com.ly.unity.slm.MainActivity;
import com.ly.unity.slm.SplashActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * On djuc, the splash closes only when the ad SDK's close and a splash resume pair up
 * (DJUCAdServiceImpl), a pause between them disarms it, and the close moves on to MainActivity
 * (LifeCycleDispatcher.next()).
 */
public class DjucSplashTest extends AppTestBase {

    @Test
    public void splashClosesWhenSdkCloseAndResumePair() {
        installDjuc();
        ActivityController<SplashActivity> c = launch(); // its first resume arms one half
        SplashActivity splash = c.get();
        final int[] closes = {0};
        ViewGroup content = splash.findViewById(splash.getResources().getIdentifier("ly_content", "id", splash.getPackageName()));
        AdWorkerFactory.getInstance().fetchSplashAD(splash, content, MainActivity.class, new ISplashADListener() {
            public void onAdClose(Bundle data) {
                closes[0]++;
            }

            public void onAdFaile(String msg, Bundle data) {
            }

            public void onAdShow(Bundle data) {
            }

            public void onAdClicke(Bundle data) {
            }
        });
        c.pause().resume(); // the pause disarms: the resume only re-arms
        c.pause();
        DJUCAdServiceImpl.getInstance().mSplashAdListener.onCloseAd(); // the SDK's close, while paused
        assertEquals(0, closes[0]);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(splash.isFinishing());

        c.resume();
        assertEquals(1, closes[0]);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
