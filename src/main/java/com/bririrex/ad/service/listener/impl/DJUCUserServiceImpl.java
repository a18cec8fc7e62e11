/*
 * Connects the framework's user-service interface to the game SDK. Init, login, logout, fixed
 * payment and exit each store the caller's listener and then call the SDK, whose results arrive
 * later as events on the receiver field and are routed back to those stored listeners. Login adds
 * a server round trip: the SDK's session id is posted to a login endpoint over OkHttp, and the
 * reply is passed through a Handler that parses out the account id. That account id and the
 * session id live in static fields that the payment methods read, so init must run first and login
 * must succeed before paying.
 */
package com.bririrex.ad.service.listener.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.UCOrientation;
import cn.uc.gamesdk.param.SDKParams;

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

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DJUCUserServiceImpl implements IUserServiceListener {

    private DJUCUserServiceImpl() {
    }

    /**
     * Returns the one shared instance; the nested holder class is initialized on the first call,
     * so the constructor runs once, lazily, under the JVM's class-initialization locking.
     */
    public static DJUCUserServiceImpl getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Pull-up data taken from the launching intent in init and handed to the SDK as "pullup_info";
     * getPullupInfo can set it to null.
     */
    private String info = "";
    private ILoginListener loginListener;
    private IInitListener initListener;
    private ILogoutListener logoutListener;
    /**
     * Set by payFixed and answered later by the order-created and pay-exit events of the receiver.
     */
    public IPayBackListener payBackListener;
    private Activity mainActivity;
    private IExitListener exitListener;
    /**
     * Session id from the latest login-success event; written before the server check and copied
     * into the login result bundle.
     */
    public static String loginSid;
    /**
     * Created in login on the calling thread's Looper; the HTTP callback posts the server reply
     * here, so parsing and the listener call happen on that thread instead of OkHttp's worker
     * thread.
     */
    private Handler mhandler;
    /**
     * Account id returned by the login server; it stays null until a reply with errno "1000" is
     * parsed, and payFixed and getChannelPayParams read it.
     */
    public static String accountId;

    static class InstanceHolder {
        private static final DJUCUserServiceImpl instance = new DJUCUserServiceImpl();

    }

    @Override
    public void init(Activity context, IInitListener listener) {
        // Stored because the init outcome is reported from the receiver's events 1 and 2, not from
        // this method.
        initListener = listener;
        mainActivity = context;
        info = getPullupInfo(context.getIntent());
        Log.e("ssss", "init===");
        // The receiver is registered before initSdk so that the init success or failure event has
        // a subscriber when it fires.
        UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
        // 1： 定义 GameParamInfo 以初始化游戏参数。
        GameParamInfo gameParamInfo = new GameParamInfo();
        // The "gameId" property must be a decimal integer; a missing or non-numeric value makes
        // Integer.valueOf throw before the SDK is called.
        gameParamInfo.setGameId(Integer.valueOf(AdFrameCore.getInstance().getProperties().getProperty("gameId")));
        gameParamInfo.setServerId(0);
        // 按配置的屏幕方向设置横屏或竖屏
        if (AdFrameCore.getInstance().getAdSetting().getScreenOrientation() == TypeScreenOrientation.LANDSCAPE) {
            gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);
        } else {
            gameParamInfo.setOrientation(UCOrientation.PORTRAIT);
        }
        // 2: 定义SDKParams， 存储SDK参数。
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", gameParamInfo);
        sdkParams.put("pullup_info", info);
        // 3: 初始化SDK
        try {
            // Only a missing-activity exception is reported here; the normal result comes back
            // asynchronously through the receiver.
            UCGameSdk.defaultSdk().initSdk(context, sdkParams);
        } catch (AliLackActivityException e) {

            e.printStackTrace();
            initListener.onFailed(e.getMessage());
        }
    }

    /**
     * Prefers the intent's data URI string and falls back to the "data" string extra when that is
     * null or empty; a null intent yields null.
     */
    private String getPullupInfo(Intent intent) {

        String info = null;
        if (intent == null) {
            Log.e("sssss", "intent==null");
        } else {
            info = intent.getDataString();
            Log.e("sssss", "intent==:" + info);
            if (TextUtils.isEmpty(info)) {
                info = intent.getStringExtra("data");
                Log.e("sssss", "intent=isEmpty=:" + info);
            }
        }

        return info;
    }

    @Override
    public void login(Activity context, Bundle params, ILoginListener listener) {
        Log.e("ssss", "====login===");
        loginListener = listener;
        mainActivity = context;
        // 此方法触发 SDK 登录界面，当登录成功后会有通知。
        try {
            // Opens the SDK login UI; the outcome arrives as event 4 carrying a session id, or
            // event 5. Both SDK exceptions are reported as AdResult.unknown.
            UCGameSdk.defaultSdk().login(context, null);
        } catch (AliLackActivityException e) {
            loginListener.onLogin(AdResult.unknown);
            e.printStackTrace();
        } catch (AliNotInitException e) {
            loginListener.onLogin(AdResult.unknown);
            e.printStackTrace();
        }

        // Handles the login server's JSON reply: errno "1000" means success, any other errno means
        // failure, and malformed JSON or a missing "data" object also ends in AdResult.unknown.
        mhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String body = (String) msg.obj;
                try {
                    Log.e("ssss", "xxx:" + body);
                    JSONObject json = new JSONObject(body);
                    JSONObject data = json.getJSONObject("data");
                    // For example, the reply {"errno":"1000","data":{"accountId":"42"}} stores
                    // "42" in accountId and reports success, while the same reply with errno
                    // "2001" reports unknown.
                    if (json.getString("errno").equals("1000")) {
                        accountId = data.getString("accountId");
                        Bundle bundle = new Bundle();
                        bundle.putString("sid", loginSid);
                        bundle.putString("accountId", accountId);
                        bundle.putString("sdkVersion", "20160825");
                        // The framework builds the login string from sid, accountId and the fixed
                        // sdkVersion; that string fills both message fields of the success result.
                        String loginString = AdFrameCore.getInstance().getLoginSuccString(bundle);
                        AdResult result = AdResult.succ;
                        Log.e("====login===", "success===:" + loginString + ":msid:" + accountId);
                        result.setCodeMsg(1000, loginString, loginString);
                        loginListener.onLogin(result);
                    } else {
                        loginListener.onLogin(AdResult.unknown);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loginListener.onLogin(AdResult.unknown);
                }
            }
        };
    }

    @Override
    public void logout(Activity context, Bundle params, ILogoutListener listener) {
        logoutListener = listener;
        try {
            // The outcome arrives later as event 13, reported as success, or event 14, reported as
            // unknown.
            UCGameSdk.defaultSdk().logout(context, null);
        } catch (AliLackActivityException | AliNotInitException e) {
            e.printStackTrace();
            logoutListener.onLogout(AdResult.unknown);
        }
    }


    @Override
    public void showFloat(Activity context) {

    }

    @Override
    public void hideFloat(Activity context) {

    }

    @Override
    public void payFixed(Activity context, PayInfo payInfo, IPayBackListener listener) {
        Log.e("ssss", "====payFixed===:" + payInfo.getAmount());

        // 金额由分转换为元
        BigDecimal amountValue = new BigDecimal(payInfo.getAmount());
        BigDecimal hundred = new BigDecimal(100);
        // Dividing by 100 always terminates, so the exact quotient is kept: 1050 gives "10.5" and
        // 100 gives "1".
        amountValue = amountValue.divide(hundred);
        String amount = amountValue.toString();
        Log.e("ssss", "====payFixed===amount:" + amount);
        payBackListener = listener;
        String sign = null;
        JSONObject channelRet;
        try {
            // otherInfo must be a JSON object carrying "sign"; if it cannot be parsed or lacks
            // "sign", the method returns without calling the SDK or the listener.
            channelRet = new JSONObject(payInfo.getOtherInfo());
            Log.e("===pay===getOtherInfo:", payInfo.getOtherInfo());
            sign = channelRet.getString("sign");
            Log.e("===pay===accountId:", accountId);
            Log.e("===pay===sign:", sign);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        SDKParams params = new SDKParams();
        // The order id is sent both as callbackInfo and as cpOrderId; accountId comes from the
        // earlier login reply.
        params.put("callbackInfo", payInfo.getOrderId());
        params.put("notifyUrl", payInfo.getCallbackUrl());
        params.put("amount", amount);
        params.put("cpOrderId", payInfo.getOrderId());
        params.put("accountId", accountId);
        params.put("signType", "MD5");
        params.put("sign", sign);

        Log.e("ssss", "===pay===sign:" + sign + ":sdkparams:" + params.toString());
        try {
            // The pay result comes back through events 7 and 8; an exception thrown here is only
            // printed and the listener is not called.
            UCGameSdk.defaultSdk().pay(context, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getChannelPayParams(PayInfo payInfo) {
        Bundle mBundle = new Bundle();
        mBundle.putString("sid", accountId);

        BigDecimal amountValue = new BigDecimal(payInfo.getAmount());
        BigDecimal hundred = new BigDecimal(100);
        amountValue = amountValue.divide(hundred);
        String amount = amountValue.toString();

        mBundle.putString("callbackInfo", payInfo.getOrderId());
        mBundle.putString("notifyUrl", payInfo.getCallbackUrl());
        mBundle.putString("amount", amount);
        mBundle.putString("cpOrderId", payInfo.getOrderId());
        mBundle.putString("signType", "MD5");
        Log.e("jsonObject", mBundle.toString());
        return jsonString(mBundle);
    }

    /**
     * Copies each Bundle entry into a JSON object. A null bundle yields "{}", entries that
     * JSONObject rejects are skipped, and a null value, such as an unset accountId, leaves that
     * key out because JSONObject.put with null removes the name.
     */
    private String jsonString(Bundle bundle) {
        String json = "{}";
        if (bundle != null) {
            JSONObject jsonObject = new JSONObject();
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                try {
                    jsonObject.put(key, bundle.get(key));
                } catch (JSONException e) {
                }
            }
            json = jsonObject.toString();
        }
        return json;
    }

    @Override
    public boolean isSupportCheckPay() {
        return true;
    }


    @Override
    public void exitGame(Activity context, IExitListener listener) {
        exitListener = listener;
        try {
            // The SDK answers with event 15 or 16; if this call throws, the listener's
            // onNo3rdExiterProvide is called instead.
            UCGameSdk.defaultSdk().exit(context, null);
        } catch (Exception e) {
            e.printStackTrace();
            if (exitListener != null)
                exitListener.onNo3rdExiterProvide();
        }
    }

    /**
     * Unregisters the receiver registered in init; after this, SDK events no longer reach the
     * stored listeners.
     */
    public void onDestroy(Activity context) {
        if (receiver != null) {
            // 取消广播接收器
            UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
        }
    }


    // 创建广播接收器，接受消息和事件

    SDKEventReceiver receiver = new SDKEventReceiver() {
        // 监听 初始化成功 回调
        @Subscribe(event = 1)
        private void onInitSucc() {
            // Each subscriber is chosen by the event number in its @Subscribe annotation and
            // checks its listener for null, because the field is set only by the matching public
            // method.
            Log.e("ssss", "========init===success");
            if (initListener != null)
                initListener.onSuccess();
        }

        // 监听 初始化失败 回调
        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            Log.e("ssss", "========init===onInitFailed:" + msg);
            if (initListener != null) {
                initListener.onFailed(msg);
            }
        }

        // 监听 登陆成功 的回调，取得 SID 后通过服务器端校验。
        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {

            // The form sent to the server carries "data" and "sign". "data" is a JSON object with
            // the md5 of the lower-cased channel name, the product id, and a channelParam string
            // holding the sid. "sign" is the md5 of that data text followed by the sign key.
            String url = "https://login.example/Api/userInfo";
            // Locale.ENGLISH keeps the lower-casing, and so the hash, the same whatever the device
            // language is.
            String platform = AdFrameCore.getInstance().md5(AdFrameCore.getInstance().getProperties().getProperty("channel").toLowerCase(Locale.ENGLISH));
            JSONObject jsonObject = new JSONObject();
            JSONObject tokenObject = new JSONObject();
            try {
                jsonObject.put("platform", platform);
                jsonObject.put("game", AdFrameCore.getInstance().getAdSetting().getProductId());
                tokenObject.put("sid", sid);
                // Stored before the request so the login handler can put it into the result
                // bundle.
                loginSid = sid;
                jsonObject.put("channelParam", tokenObject.toString());
                String data = jsonObject.toString();
                OkHttpClient client = new OkHttpClient();
                RequestBody requestBody = new FormBody.Builder()
                        .add("data", data)
                        .add("sign", AdFrameCore.getInstance().md5(data + AdFrameCore.getInstance().getAdSetting().getSignKey()))
                        .build();
                Request request = new Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .build();
                Call call = client.newCall(request);
                // enqueue runs these callbacks on an OkHttp worker thread; a transport failure or
                // a non-200 status reports AdResult.unknown directly from there.
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (loginListener != null)
                            loginListener.onLogin(AdResult.unknown);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.e("ssss", "code:" + response.code());
                        if (response.code() == 200) {
                            // The body is read here and handed to the handler created in login();
                            // if login() has not run, mhandler is null and no result is reported.
                            if (mhandler != null) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = response.body().string();
                                mhandler.sendMessage(msg);
                            }
                        } else {
                            if (loginListener != null)
                                loginListener.onLogin(AdResult.unknown);
                        }
                        // Closes the response, releasing its connection, once the body has been
                        // read.
                        response.close();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 监听 登陆失败 的回调
        @Subscribe(event = 5)
        private void onLoginFailed(String msg) {

            Log.e("ssss", "====login===onLoginFailed===:" + msg);
            if (loginListener != null)
                loginListener.onLogin(AdResult.unknown);
        }
        // 监听 生成订单成功 的回调
        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo info) {
            Log.e("===pay===Succ:", info.toString());

            // Success is reported as soon as the SDK reports the order created.
            if (payBackListener != null)
                payBackListener.onPay(AdResult.succ);
        }

        // 充值过程中，用户取消充值。
        @Subscribe(event = 8)
        private void onPayUserExit(String cpInfo) {
            Log.e("===pay===fa:", cpInfo);

            // Reported as AdResult.unknown, the same result this class uses for every failure.
            if (payBackListener != null)
                payBackListener.onPay(AdResult.unknown);
        }

        @Subscribe(event = 13)
        private void onLogoutSucc() {
            Log.e("ssss", "====onLogoutSucc======");
            if (logoutListener != null)
                logoutListener.onLogout(AdResult.succ);

        }

        @Subscribe(event = 14)
        private void onLogoutFailed() {
            Log.e("ssss", "====onLogoutSucc===onLogoutFailed===");
            if (logoutListener != null)
                logoutListener.onLogout(AdResult.unknown);
        }

        /**
         * 监听退出成功的事件(意味着用户可以关闭游戏)。
         */
        @Subscribe(event = 15)
        private void onExit(String msg) {
            // Only the exit-confirmed event reaches the listener; the cancel event below reports
            // nothing.
            if (exitListener != null)
                exitListener.onExit();

        }

        /**
         * 监听退出取消的事件。
         */
        @Subscribe(event = 16)
        private void onExitCanceled(String msg) {
        }

    };
}
