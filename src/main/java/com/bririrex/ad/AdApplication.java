/*
 * Android Application subclass that forwards its attach, configuration-change and create callbacks
 * to an IMidApplicationListener built by reflection from a fixed class name. Android calls
 * attachBaseContext before onCreate, so the listener is built there first. The later callbacks
 * reach it only if the load and instantiation worked; otherwise each callback runs only the
 * Application default.
 */
package com.bririrex.ad;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.bririrex.ad.listener.IMidApplicationListener;
import com.bririrex.ad.util.CommonUtils;

public class AdApplication extends Application {

    /**
     * Application实现类
     */
    private static final String APPLICATION_NAME = "com.bririrex.ad.service.listener.impl.ChannelApplication";

    /**
     * Application监听器
     */
    private IMidApplicationListener listener;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // A failed load leaves listener null. So does a failed newInstance or a failed cast, since
        // the catch takes any Exception. The app then runs with no forwarding.
        if (listener == null) {
            Class<?> obj = CommonUtils.loadClass(APPLICATION_NAME);
            if (obj != null) {
                try {
                    // newInstance needs an accessible no-argument constructor on the loaded class.
                    this.listener = (IMidApplicationListener) obj.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                    this.listener = null;
                }
            }
        }
        if (this.listener != null) {
            this.listener.onMidAttachBaseContext(base);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.listener != null) {
            this.listener.onMidConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (this.listener != null) {
            this.listener.onMidCreate();
        }
    }

}
