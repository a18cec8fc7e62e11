/*
 * Routes init, login, logout and payment through GardaTroGameSDK, which answers through the one
 * callBack object handed to it in init. Each request method first stores its listener in a field
 * and then calls the SDK, and the callback later reads that field by result code. The SDK only
 * learns of the callback in init, so init must run before the others, and a newer call of one kind
 * replaces the listener an older pending call would have used. Float window calls pass straight
 * through, while exit and channel pay params are answered locally without the SDK.
 */
package com.bririrex.ad.service.listener.impl.ly;

import android.app.Activity;
import android.os.Bundle;

import com.gardatro.sdk.GardaTroGameSDK;
import com.gardatro.sdk.interfaces.IGardaTroCallBack;
import com.gardatro.sdk.model.GardaTroGameSetting;
import com.gardatro.sdk.model.GardaTroPayInfo;
import com.gardatro.sdk.model.GardaTroUser;
import com.bririrex.ad.core.AdFrameCore;
import com.bririrex.ad.listener.IExitListener;
import com.bririrex.ad.listener.IInitListener;
import com.bririrex.ad.listener.ILoginListener;
import com.bririrex.ad.listener.ILogoutListener;
import com.bririrex.ad.listener.IPayBackListener;
import com.bririrex.ad.model.AdResult;
import com.bririrex.ad.model.PayInfo;
import com.bririrex.ad.model.TypeScreenOrientation;
import com.bririrex.ad.service.listener.IUserServiceListener;

/**
 * Bridges the user service to GardaTroGameSDK. A single SDK callback sends each result to the
 * listener stored by the latest init, login, logout or payFixed call.
 */
public class DJLINYOUUserServiceImpl implements IUserServiceListener {


    static class InstanceHolder {
        private static final DJLINYOUUserServiceImpl instance = new DJLINYOUUserServiceImpl();
    }

    public static DJLINYOUUserServiceImpl getInstance() {
        return InstanceHolder.instance;
    }

    private DJLINYOUUserServiceImpl() {
    }


    /**
     * Settings come from the framework's ad settings: the product id becomes the game id, the sign
     * key is copied, and SDK-side logout support is turned off.
     */
    @Override
    public void init(Activity act, IInitListener initListener) {
        this.initListener = initListener;
        try {
            GardaTroGameSetting gameSetting = new GardaTroGameSetting();
            gameSetting.setGameId(AdFrameCore.getInstance().getAdSetting().getProductId());
            gameSetting.setSignKey(AdFrameCore.getInstance().getAdSetting().getSignKey());
            gameSetting.setSupportLogout(false);
            // SDK orientation values: 1 = landscape, 2 = portrait
            if (AdFrameCore.getInstance().getAdSetting().getScreenOrientation() == TypeScreenOrientation.LANDSCAPE) {
                gameSetting.setOrientation(1);
            } else {
                gameSetting.setOrientation(2);
            }
            GardaTroGameSDK.getInstance().init(act, gameSetting, callBack);
        } catch (Exception e) {
            // A failure while building settings or calling init is reported at once with the
            // exception message; success and later failures arrive through callBack codes 1 and
            // -1.
            initListener.onFailed(e.getMessage());
        }
    }

    @Override
    public void showFloat(Activity act) {
        GardaTroGameSDK.getInstance().showFloat(act);
    }

    @Override
    public void hideFloat(Activity act) {
        GardaTroGameSDK.getInstance().hideFloat(act);
    }

    /**
     * Claims pay checking support; the outcome of payFixed comes back through callBack codes 4, 5
     * and -4.
     */
    @Override
    public boolean isSupportCheckPay() {
        return true;
    }

    @Override
    public void payFixed(Activity act, PayInfo payInfo, IPayBackListener payBackListener) {
        this.payBackListener = payBackListener;
        // Copies the order field by field; the framework's amount becomes the SDK's money, with no
        // unit conversion done here.
        GardaTroPayInfo gardaTroPayInfo = new GardaTroPayInfo();
        gardaTroPayInfo.setGoodsId(payInfo.getGoodsId());
        gardaTroPayInfo.setGoodsName(payInfo.getGoodsName());
        gardaTroPayInfo.setCount(payInfo.getCount());
        gardaTroPayInfo.setMoney(payInfo.getAmount());
        gardaTroPayInfo.setOrderId(payInfo.getOrderId());
        gardaTroPayInfo.setCallbackUrl(payInfo.getCallbackUrl());
        gardaTroPayInfo.setDesc(payInfo.getDesc());
        GardaTroGameSDK.getInstance().pay(act, gardaTroPayInfo);
    }

    @Override
    public void login(Activity act, Bundle extraOption, ILoginListener loginListener) {
        // The login result, carrying the user's token, only comes back through callBack code 2.
        this.loginListener = loginListener;
        GardaTroGameSDK.getInstance().login(act);
    }

    /**
     * No channel-specific pay parameters are produced; callers get null.
     */
    @Override
    public String getChannelPayParams(PayInfo payInfo) {
        return null;
    }

    @Override
    public void logout(Activity act, Bundle extraOption, ILogoutListener logoutListener) {
        this.logoutListener = logoutListener;
        GardaTroGameSDK.getInstance().logout(act);
    }

    /**
     * The SDK is not asked to exit; the listener is told through onNo3rdExiterProvide, and nothing
     * happens when it is null.
     */
    @Override
    public void exitGame(Activity act, IExitListener exitListener) {
        if (exitListener != null) {
            exitListener.onNo3rdExiterProvide();
        }
    }

    /**
     * Each listener field holds the one set by the latest call of its kind and is read by callBack
     * later; none is cleared after use.
     */
    private IInitListener initListener;
    private ILoginListener loginListener;
    private ILogoutListener logoutListener;
    private IPayBackListener payBackListener;

    /**
     * Each code expects its listener to be set beforehand. Codes 1 and -1 need init, 2 needs
     * login, and 4, 5 and -4 need payFixed. 3 and -3 also come from logouts on the SDK's own
     * screens, so they reach the logout listener only when a game-side logout has set it.
     */
    private IGardaTroCallBack callBack = new IGardaTroCallBack() {
        @Override
        public void callBack(int code, Object data) {
            /**
             * 代码	状态含义
             * 1	初始化成功
             * -1	初始化失败，data中包含失败原因
             * 2	登录成功，data为LinYouUser对象
             * 3	账号注销成功
             * -3	账号注销失败
             * 4	支付成功
             * 5	支付失败
             * -4	支付失败
             */
            switch (code) {
                case 1:
                    initListener.onSuccess();
                    break;
                case -1:
                    // A null reason is replaced with a fixed fallback message; any other data
                    // object becomes text through String.valueOf.
                    initListener.onFailed(data != null ? String.valueOf(data) : "未知错误");
                    break;
                case 2:
                    // data is cast to GardaTroUser. Only its token is passed on, wrapped through
                    // getLoginSuccString.
                    GardaTroUser gardaTroUser = (GardaTroUser) data;
                    Bundle args = new Bundle();
                    args.putString("token", gardaTroUser.getToken());
                    String loginSuccString = AdFrameCore.getInstance().getLoginSuccString(args);
                    loginListener.onLogin(AdResult.withSuccMsg(loginSuccString));
                    break;
                case 3:
                    if (logoutListener != null) logoutListener.onLogout(AdResult.succ);
                    break;
                case -3:
                    if (logoutListener != null) logoutListener.onLogout(AdResult.withErrMsg(data != null ? String.valueOf(data) : "未知错误"));
                    break;
                case 4:
                    payBackListener.onPay(AdResult.succ);
                    break;
                // Both pay failure codes share one path and send the same fallback message when
                // data is null.
                case 5:
                case -4:
                    payBackListener.onPay(AdResult.withErrMsg(data != null ? String.valueOf(data) : "未知错误"));
                    break;
                // Any other code is ignored, so no listener hears about it.
                default:
                    break;
            }
        }
    };
}
