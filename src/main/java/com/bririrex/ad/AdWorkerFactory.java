/*
 * Singleton entry point that reads per-product channel properties, binds three channel-specific
 * service listeners and starts the ad framework. attachBase checks the setting and fills the
 * static ChannelConfig fields from the properties. It then calls bindChannel, which loads the
 * AdServiceImpl, UserServiceImpl and AdLifeCycleImpl classes for that channel by name and installs
 * each getInstance() result on the AdServiceFacade base. Finally it hands the setting and
 * properties to AdFrameCore, starts it and calls initAD. init separately starts the user service
 * with a callback.
 */
package com.bririrex.ad;

import android.app.Activity;
import android.text.TextUtils;

import com.bririrex.ad.core.AdFrameCore;
import com.bririrex.ad.listener.IInitListener;
import com.bririrex.ad.model.AdSetting;
import com.bririrex.ad.service.AdServiceFacade;
import com.bririrex.ad.service.listener.IAdServiceListener;
import com.bririrex.ad.service.listener.ILifeCycleListener;
import com.bririrex.ad.service.listener.IUserServiceListener;
import com.bririrex.ad.service.listener.impl.ly.DJLINYOUAdLifeCycleImpl;
import com.bririrex.ad.service.listener.impl.ly.DJLINYOUAdServiceImpl;
import com.bririrex.ad.service.listener.impl.ly.DJLINYOUUserServiceImpl;
import com.bririrex.ad.util.CommonUtils;
import com.bririrex.ad.util.Logger;

import java.util.Locale;
import java.util.Properties;

public class AdWorkerFactory extends AdServiceFacade {

    /**
     * 是否DEBUG模式
     */
    private boolean debug;

    /**
     * 构造函数
     */
    private AdWorkerFactory() {

    }

    /**
     * 渠道绑定方法
     */
    private void bindChannel() {
        // Each stays null when the channel is empty or its class cannot be loaded, and the null
        // check below turns that into the fallback.
        Class<?> adObj = null;
        Class<?> userObj = null;
        Class<?> lifeCycleObj = null;
        if (!TextUtils.isEmpty(ChannelConfig.channel)) {
            // Locale.ENGLISH keeps the uppercase mapping the same on every device locale. For
            // example, "djlinyou" gives
            // "com.bririrex.ad.service.listener.impl.DJLINYOUAdServiceImpl".
            String channelName = ChannelConfig.channel.toUpperCase(Locale.ENGLISH);
            adObj = CommonUtils.loadClass("com.bririrex.ad.service.listener.impl." + channelName + "AdServiceImpl");
            userObj = CommonUtils.loadClass("com.bririrex.ad.service.listener.impl." + channelName + "UserServiceImpl");
            lifeCycleObj = CommonUtils.loadClass("com.bririrex.ad.service.listener.impl." + channelName + "AdLifeCycleImpl");
        }
        // All three classes must load. If any is missing, the catch binds the default channel.
        try {
            if (adObj == null || lifeCycleObj == null || userObj == null) {
                throw new ClassNotFoundException(ChannelConfig.channel);
            }
            // getInstance is invoked as a static method (null receiver). A missing method, an
            // exception it throws or a wrong type for the cast also lands in the catch. Since the
            // catch resets all three listeners, a failure on the second or third call never leaves
            // listeners from two channels mixed.
            setAdServiceListener((IAdServiceListener) adObj.getMethod("getInstance").invoke(null));
            setUserServiceListener((IUserServiceListener) userObj.getMethod("getInstance").invoke(null));
            setLifeCycleListener((ILifeCycleListener) lifeCycleObj.getMethod("getInstance").invoke(null));
        } catch (Exception e) {
            e.printStackTrace();
            // Rewriting channel makes the log lines and getChannel report the channel actually
            // bound, not the one read from the properties.
            ChannelConfig.channel = "djlinyou";
            setAdServiceListener(DJLINYOUAdServiceImpl.getInstance());
            setUserServiceListener(DJLINYOUUserServiceImpl.getInstance());
            setLifeCycleListener(DJLINYOUAdLifeCycleImpl.getInstance());
        }
    }

    /**
     * 获取AdWorkerFactory实例
     */
    public static AdWorkerFactory getInstance() {
        // INSTANCE is created when InstanceHolder is first initialized, on the first getInstance
        // call, and JVM class initialization makes that creation happen once even across threads.
        return InstanceHolder.INSTANCE;
    }

    /**
     * 读取渠道配置并启动广告框架
     *
     * @param act     环境类
     * @param setting 广告配置信息
     */
    public synchronized void attachBase(Activity act, AdSetting setting) {
        // A null setting, or an empty product id or sign key, is rejected before any static field
        // is changed.
        if (setting == null || TextUtils.isEmpty(setting.getProductId()) || TextUtils.isEmpty(setting.getSignKey())) {
            throw new IllegalArgumentException("Exception:Parameter anomaly.");
        }
        ChannelConfig.productId = setting.getProductId();
        // When this returns null only channel is reset below. adChannel, adChannelId,
        // adChannelChildId and version keep whatever values they already held.
        Properties props = CommonUtils.loadAdProperties(act, ChannelConfig.productId);
        ChannelConfig.channel = "djlinyou";
        if (props != null) {
            // Channel is lowercased here and uppercased in bindChannel. For example, a property
            // value "DJLinyou" is stored as "djlinyou" and becomes "DJLINYOU" in the class names.
            // adChannel is lowercased too, but the two ids and version are kept as written.
            ChannelConfig.channel = props.getProperty("channel", "djlinyou").toLowerCase();
            ChannelConfig.adChannel = props.getProperty("adChannel", "0").toLowerCase();
            ChannelConfig.adChannelId = props.getProperty("adChannelId", "0");
            ChannelConfig.adChannelChildId = props.getProperty("adChannelChildId", "0");
            ChannelConfig.version = props.getProperty("version", "0");
        }
        // bindChannel reads ChannelConfig.channel, so it must follow the property parsing. The log
        // lines after it show the channel after any fallback.
        bindChannel();
        Logger.info("channel:" + ChannelConfig.channel);
        Logger.info("adChannel:" + ChannelConfig.adChannel);
        Logger.info("adChannelId:" + ChannelConfig.adChannelId);
        Logger.info("adChannelChildId:" + ChannelConfig.adChannelChildId);
        AdFrameCore.getInstance().setAdSetting(setting);
        // props may be null here when no properties were loaded.
        AdFrameCore.getInstance().setProperties(props);
        AdFrameCore.getInstance().start(act);
        initAD(act);
    }

    /**
     * 获取渠道名的MD5值
     *
     * @return 渠道名的MD5值
     */
    public String getChannel() {
        // Concatenating with "" turns a null channel, before attachBase has run, into the string
        // "null", so md5 always gets a non-null argument.
        return CommonUtils.md5("" + ChannelConfig.channel);
    }

    /**
     * 初始化
     *
     * @param act      环境类
     * @param callback 回调类
     */
    public synchronized void init(Activity act, IInitListener callback) {
        // Synchronized on the same singleton as attachBase, so the two never run at the same time.
        initUserService(act, callback);
    }

    /**
     * 是否DEBUG模式
     */
    public boolean isDebug() {
        return this.debug;
    }

    /**
     * 设置正式与测试模式
     *
     * @param debug true为测试模式，false为正式模式
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    static class InstanceHolder {
        private static final AdWorkerFactory INSTANCE = new AdWorkerFactory();
    }
}
