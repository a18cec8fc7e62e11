/*
 * Drives a channel's login, logout and payment flows behind one process-wide instance. Every
 * asynchronous result is posted as a message to a main-looper Handler, and the message number (1
 * to 7) picks the next step. Login goes: fetch the platform key if none is known (1), channel
 * login (2), then either hand the result to the game or post signed data to the server, whose uid
 * reply sets isLogin (3). Payment checks login and unreported orders, requests a server order (5
 * or 6), calls the channel's payFixed and then forwards or reports the result (7).
 * setUserServiceListener must be called first, because nearly every method dereferences that
 * field.
 */
package com.bririrex.ad.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bririrex.ad.ChannelConfig;
import com.bririrex.ad.core.AdApi;
import com.bririrex.ad.core.AdFrameCore;
import com.bririrex.ad.core.ApiResponse;
import com.bririrex.ad.core.HttpClient;
import com.bririrex.ad.core.ResultCallback;
import com.bririrex.ad.core.SafeResponse;
import com.bririrex.ad.listener.IExitListener;
import com.bririrex.ad.listener.IHttpResultListener;
import com.bririrex.ad.listener.IInitListener;
import com.bririrex.ad.listener.ILoginListener;
import com.bririrex.ad.listener.ILogoutListener;
import com.bririrex.ad.listener.IPayBackListener;
import com.bririrex.ad.listener.IUserListener;
import com.bririrex.ad.model.AdResult;
import com.bririrex.ad.model.PayInfo;
import com.bririrex.ad.model.TypeCode;
import com.bririrex.ad.db.OrderDao;
import com.bririrex.ad.model2.OrderInfo2;
import com.bririrex.ad.task.PayResultTask;
import com.bririrex.ad.service.listener.IUserServiceListener;
import com.bririrex.ad.util.CommonUtils;
import com.bririrex.ad.util.Logger;

public class UserManager {
    /**
     * Written from channel callbacks and from the handler, so volatile makes each write visible to
     * payFixed's check. Case 3 is the only place that sets it true, apart from setLogin.
     */
    public volatile boolean isLogin;

    private IInitListener initListener;
    private IUserListener userListener;
    private IUserServiceListener userServiceListener;

    /**
     * Kept by login and payFixed so later handler steps have an Activity for toasts, dialogs and
     * PayResultTask.
     */
    private Activity loginActivity;
    private Activity payActivity;

    /**
     * Shown just before a server request and dismissed when the next handler message of any kind
     * arrives.
     */
    private ProgressDialog progressDialog;

    /**
     * Bound to the main looper, so dialogs, toasts and listener callbacks run on the UI thread
     * whichever thread the channel or HTTP callback used.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Closes the dialog that submitLoginResult or payFixed opened once the response
            // message comes in.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                //phase 1: 平台标识和ip地址获取成功，调用渠道登录方法
                case 1:
                    // This is the extras Bundle that was passed to login, and it may be null.
                    Bundle bundle = (Bundle) msg.obj;
                    //platform、ip地址已经存在内存中
                    doLogin(bundle);
                    break;
                //phase 2: 调用渠道登录返回， 在这里要做如下事情
                //(1).请求登录，（2）返回给游戏
                case 2:
                    AdResult adResult = (AdResult) msg.obj;
                    submitLoginResult(adResult);
                    break;
                //phase 3: 请求登录
                //(1) 返回给游戏  (2)将uid存入内存
                case 3:
                    ApiResponse response = (ApiResponse) msg.obj;
                    AdResult result;
                    // Reset first, so every branch except a non-empty uid leaves the user logged
                    // out.
                    isLogin = false;
                    if (response.isOK()) {
                        String uid = response.getString("uid");
                        if (!TextUtils.isEmpty(uid)) {
                            AdFrameCore.getInstance().setUid(uid);
                            isLogin = true;
                            result = AdResult.succ;
                        } else {
                            CommonUtils.showToast(loginActivity, "");
                            result = AdResult.withCodeMsg(-990000, "");
                        }
                    } else {
                        CommonUtils.showToast(loginActivity, "");
                        result = AdResult.withCodeMsg(-990000, response.getMsgLocal());
                    }
                    if (userListener != null) {
                        userListener.onBack(TypeCode.TYPE_LOGIN, result);
                    }
                    break;
                //phase 4: 回传渠道登出的结果
                case 4:
                    // When the game does not handle login itself, logout results are dropped here
                    // rather than passed on.
                    if (AdFrameCore.getInstance().getAdSetting().isGameSupportLogin()) {
                        if (userListener != null) {
                            userListener.onBack(TypeCode.TYPE_LOGOUT, (AdResult) msg.obj);
                        }
                    }
                    break;
                //phase 5: 调用渠道支付方法
                case 5:
                    PayInfo payInfo = (PayInfo) msg.obj;
                    doPay(payInfo);
                    break;
                //phase 6: 请求订单失败，回传给游戏
                case 6:
                    if (userListener != null) {
                        userListener.onBack(TypeCode.TYPE_PAY, (AdResult) msg.obj);
                    }
                    break;
                //phase 7: 调用渠道支付方法返回后，如果sdk支持支付校验则直接返回给游戏，
                //否则支付成功时上报订单，失败时返回给游戏
                case 7:
                    // With channel-side pay checks, the result goes straight to the game.
                    // Otherwise, a success is reported to the server with the PayInfo that doPay
                    // attached.
                    if (userServiceListener.isSupportCheckPay()) {
                        if (userListener != null) {
                            userListener.onBack(TypeCode.TYPE_PAY, (AdResult) msg.obj);
                        }
                    } else {
                        AdResult payResult = (AdResult) msg.obj;
                        if (payResult.isOK()) {
                            PayInfo paidInfo = (PayInfo) payResult.getObj();
                            // The report is built from the current uid plus the token, timestamp
                            // and orderId that payFixed copied into PayInfo from the order
                            // response.
                            OrderInfo2 orderInfo = new OrderInfo2(
                                    AdFrameCore.getInstance().getUid(),
                                    paidInfo.getToken(),
                                    paidInfo.getTs(), paidInfo.getOrderId());
                            PayResultTask payResultTask = new PayResultTask(payActivity, orderInfo, userListener);
                            payResultTask.execute();
                        } else {
                            if (userListener != null) {
                                userListener.onBack(TypeCode.TYPE_PAY, payResult);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Private, so Holder is the only source of the instance.
     */
    private UserManager() {
    }

    /**
     * The holder idiom creates the instance on first use, and JVM class initialisation makes that
     * creation happen once.
     */
    public static UserManager getInstance() {
        return Holder.instance;
    }

    //进行渠道登录，结果交给handler处理
    private void doLogin(final Bundle bundle) {
        // The channel may call back on any thread, so the result is passed on as message 2. Only
        // failure touches isLogin, because success is confirmed later in case 3 or through
        // setLogin.
        userServiceListener.login(loginActivity, bundle, new ILoginListener() {

            @Override
            public void onLogin(AdResult result) {
                if (!result.isOK()) {
                    isLogin = false;
                }
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * If the game runs its own login, the channel result is passed through unchanged. Otherwise a
     * successful result's message is sent as "data" to the server, together with sign = md5(data +
     * signKey); for example, data "abc" with key "k" signs "abck". A failed result goes to the
     * game.
     */
    private void submitLoginResult(AdResult result) {

        if (AdFrameCore.getInstance().getAdSetting().isGameSupportLogin()) {
            if (userListener != null) {
                userListener.onBack(TypeCode.TYPE_LOGIN, result);
            }
        } else {
            if (result.isOK()) {
                //如果游戏不支持登录，该处进行对服务器的请求
                String data = result.getMsg();
                Bundle bundle = new Bundle();
                bundle.putString("data", data);
                bundle.putString("sign", CommonUtils.md5(data + AdFrameCore.getInstance().getAdSetting().getSignKey()));
                // The dialog is only shown when login recorded an Activity. The handler's dismiss
                // check tolerates a null dialog.
                if (loginActivity != null) {
                    progressDialog = ProgressDialog.show(loginActivity,
                            null, "数据加载中，请稍后...",
                            true, false);
                }
                HttpClient httpClient = new HttpClient();
                httpClient.postFormAsync(AdApi.indexUrl, bundle, new ResultCallback() {
                    @Override
                    public void onResponse(SafeResponse res) {
                        // The raw body is parsed here, off the handler, and the parsed ApiResponse
                        // is handed to case 3.
                        ApiResponse ar = new ApiResponse().parse(res.bodyString());
                        Message msg = Message.obtain();
                        msg.what = 3;
                        msg.obj = ar;
                        handler.sendMessage(msg);
                    }
                });
            } else if (userListener != null) {
                userListener.onBack(TypeCode.TYPE_LOGIN, result);
            }
        }

    }

    private void doPay(final PayInfo payInfo) {
        userServiceListener.payFixed(payActivity, payInfo, new IPayBackListener() {
            @Override
            public void onPay(AdResult result) {
                // The PayInfo is attached only when case 7 will need it to report the order, which
                // is on a successful payment without channel-side checks.
                if (result.isOK() && !userServiceListener.isSupportCheckPay()) {
                    //保存订单信息，供之后上报订单
                    result.setObj(payInfo);
                }
                Message msg = Message.obtain();
                msg.what = 7;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }

    public void init(Activity activity, Bundle extras, IInitListener initListener) {
        // The field is read when the callback fires rather than being captured, so a later init
        // call replaces whoever receives a pending result.
        this.initListener = initListener;
        userServiceListener.init(activity, new IInitListener() {

            @Override
            public void onSuccess() {
                if (UserManager.this.initListener != null) {
                    UserManager.this.initListener.onSuccess();
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                if (UserManager.this.initListener != null) {
                    UserManager.this.initListener.onFailed(errorMsg);
                }
            }
        });
    }

    /**
     * Must be non-null, because the log call here already invokes it.
     */
    public void setUserServiceListener(IUserServiceListener userServiceListener) {
        this.userServiceListener = userServiceListener;
        Logger.info("is support pay check: " + userServiceListener.isSupportCheckPay());
    }

    /**
     * Lets the game set the login state itself, which is the only way isLogin becomes true when
     * the game handles login, since case 3 is then skipped.
     */
    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public void exitGame(Activity activity, IExitListener exitListener) {
        userServiceListener.exitGame(activity, exitListener);
    }

    public void hideFloat(Activity activity) {
        userServiceListener.hideFloat(activity);
    }

    public void login(final Activity activity, final Bundle extras) {
        this.loginActivity = activity;
        // Once a channel key is stored, the fetch is skipped and the channel login starts directly
        // on the caller's thread.
        if (!TextUtils.isEmpty(AdFrameCore.getInstance().getEnAdChannel())) {
            doLogin(extras);
        } else {
            //1. 向服务器请求 平台标识和ip地址,成功后才进行下一步，否则不进行登录
            AdApi.getInstance().fetchPlatformKey(new IHttpResultListener() {
                @Override
                public void onResult(AdResult adResult, Bundle bundle) {
                    Message msg = Message.obtain();
                    if (adResult.isOK() && bundle != null) {
                        AdFrameCore.getInstance().setEnAdChannel(bundle.getString("platform"));
                        AdFrameCore.getInstance().setIp(bundle.getString(""));
                        // The platform key is stored before message 1, so later login calls take
                        // the direct branch.
                        msg.what = 1;
                        msg.obj = extras;
                    } else {
                        // A failed fetch reuses phase 2, and submitLoginResult forwards the
                        // failure to the game.
                        msg.what = 2;
                        msg.obj = adResult;
                    }
                    handler.sendMessage(msg);
                }
            });
        }
    }

    public void logout(Activity activity, Bundle extras) {
        userServiceListener.logout(activity, extras, new ILogoutListener() {
            @Override
            public void onLogout(AdResult adResult) {
                // A successful logout clears isLogin and the uid, so payFixed treats the user as
                // logged out until login succeeds again.
                if (adResult.isOK()) {
                    isLogin = false;
                    AdFrameCore.getInstance().setUid("");
                }
                Message msg = Message.obtain();
                msg.what = 4;
                msg.obj = adResult;
                handler.sendMessage(msg);
            }
        });
    }

    private static class Holder {
        private final static UserManager instance = new UserManager();
    }

    /**
     * Pays only when isLogin is set and a uid exists. Otherwise it either shows a toast or starts
     * a login with null extras, and does not retry the payment afterwards.
     */
    public void payFixed(final Activity context, final String subject, String describe, final int price, int rate, String extenData, final String platform) {
        Logger.info("isSupportCheckPay  " + userServiceListener.isSupportCheckPay());
        this.payActivity = context;
        if (!isLogin || TextUtils.isEmpty(AdFrameCore.getInstance().getUid())) {
            if (AdFrameCore.getInstance().getAdSetting().isGameSupportLogin()) {
                CommonUtils.showToast(context, "");
            } else {
                login(context, null);
            }
        } else {
            // Without channel-side pay checks, stored orders for this uid must be handled before a
            // new payment. Neither dialog button starts the new payment.
            if (!userServiceListener.isSupportCheckPay()
                    && OrderDao.getInstance().countByUid(AdFrameCore.getInstance().getUid()) > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("")
                        .setMessage("存在未上报订单，是否上报?")
                        .setPositiveButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Reports every stored order for the uid. The single-order
                                // PayResultTask in case 7 uses a different constructor.
                                PayResultTask task = new PayResultTask(payActivity, AdFrameCore.getInstance().getUid(), userListener);
                                task.execute();
                            }
                        })
                        .setNegativeButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Declining returns code -991018 to the game as the payment
                                // result.
                                if (userListener != null) {
                                    userListener.onBack(TypeCode.TYPE_PAY,
                                            new AdResult(-991018, ""));
                                }
                            }
                        });
                // Not cancelable, so the user must choose one of the two buttons.
                builder.setCancelable(false).create().show();
            } else {
                //请求服务器生成订单信息，获取到订单信息后才去真正掉起支付，否则提示失败到游戏
                final PayInfo payInfo = new PayInfo(subject, describe, price, rate, extenData, platform);
                // 渠道回调指向服务器地址
                payInfo.setCallbackUrl(AdApi.buildCallbackUrl(ChannelConfig.channel, ChannelConfig.productId));
                progressDialog = ProgressDialog.show(context,
                        null, "数据加载中，请稍后...",
                        true, false);
                // The order request carries the channel's own pay parameters and the sign key. Its
                // result moves on to phase 5 (pay) or phase 6 (report failure).
                AdApi.getInstance().requestOrder(context, AdFrameCore.getInstance().getUid(),
                        userServiceListener.getChannelPayParams(payInfo), subject, price, platform,
                        AdFrameCore.getInstance().getAdSetting().getSignKey(), new IHttpResultListener() {
                            @Override
                            public void onResult(AdResult adResult, Bundle bundle) {
                                Message msg = Message.obtain();
                                if (adResult.isOK()) {
                                    msg.what = 5;
                                    payInfo.setOrderId(bundle.getString("orderId"));
                                    String channelEntry = bundle.getString("channelRet");
                                    // channelRet is optional, and otherInfo is left unset when it
                                    // is missing.
                                    if (channelEntry != null) {
                                        payInfo.setOtherInfo(channelEntry);
                                    }
                                    payInfo.setToken(bundle.getString("token"));
                                    payInfo.setTs(bundle.getString(""));

                                    msg.obj = payInfo;
                                } else {
                                    msg.obj = adResult;
                                    msg.what = 6;
                                }
                                handler.sendMessage(msg);
                            }
                        });
            }
        }
    }

    public void setUserListener(IUserListener userListener) {
        this.userListener = userListener;
    }

    public void showFloat(Activity activity) {
        userServiceListener.showFloat(activity);
    }
}
