/*
 * Bridges a Unity game to an ad, login and payment SDK reached through the AdWorkerFactory
 * singleton. Public methods such as init, showBanner, showVideo, pay and login hop onto the UI
 * thread and call the factory. The factory's listener callbacks report back by UnitySendMessage to
 * the scene object named in UNITY_OBJECT. onCreate configures the factory with attachBase and
 * registers the user listener that carries login, logout and pay results. Every lifecycle event
 * and activity or permission result is forwarded to the factory, and back presses go through
 * exit(), which lets the SDK or a fallback dialog decide whether to finish.
 */
package com.ly.unity.slm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bririrex.ad.AdWorkerFactory;
import com.bririrex.ad.listener.IBannerADListener;
import com.bririrex.ad.listener.IExitListener;
import com.bririrex.ad.listener.IInitListener;
import com.bririrex.ad.listener.IInterstialADListener;
import com.bririrex.ad.listener.IUserListener;
import com.bririrex.ad.listener.IVideoADListener;
import com.bririrex.ad.model.AdResult;
import com.bririrex.ad.model.AdSetting;
import com.bririrex.ad.model.TypeCode;
import com.bririrex.ad.model.TypeScreenOrientation;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    private static final String TAG = "TAG-MainActivity";
    /**
     * Name of the Unity scene object that receives every UnitySendMessage call in this class; the
     * method-name strings sent with it must match handlers on that object exactly, spelling
     * included, or the messages are not delivered.
     */
    private static final String UNITY_OBJECT = "gardatro";

    /**
     * Display size in pixels, read once in onCreate; only the position-based showBanner overload
     * uses it, so later rotation or resizing is not reflected.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * 用户回调入口
     */
    private IUserListener userListener = new IUserListener() {
        @Override
        public void onBack(TypeCode code, AdResult result) {
            // Only login, logout and pay results are handled; any other TypeCode passes through
            // the switch with no message to Unity.
            switch (code) {
                case TYPE_LOGIN:
                    if (result.isOK()) {
                        Log.i(TAG, "login success");
                        // Login success passes the SDK's user id as the message argument; every
                        // other message in this class sends an empty string.
                        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnLoginComplate", AdWorkerFactory.getInstance().getUid());

                    } else {
                        Log.i(TAG, "login err");
                        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnLoginFaild", "");
                    }
                    break;
                case TYPE_LOGOUT:
                    if (result.isOK()) {
                        Log.i(TAG, "logout success");
                        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnLogoutComplate", "");
                    } else {
                        // A failed logout is only logged, so Unity gets no message, unlike a
                        // failed login.
                        Log.i(TAG, "logout err");
                    }
                    break;
                case TYPE_PAY:
                    if (result.isOK()) {
                        //支付成功
                        Log.i(TAG, "pay success");
                        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnPayComplate", "");
                    } else {
                        //支付失败
                        Log.i(TAG, "pay err");
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requests a 32-bit RGBX pixel format for the window surface after the Unity player has
        // been created by super.onCreate.
        getWindow().setFormat(PixelFormat.RGBX_8888);

        /**
         * 工厂类设置
         */
        AdSetting adSetting = new AdSetting();
        adSetting.setProductId("YOUR_PRODUCT_ID");
        adSetting.setSignKey("YOUR_SIGN_KEY");
        adSetting.setScreenOrientation(TypeScreenOrientation.LANDSCAPE);
        adSetting.setGameSupportLogin(false);
        // The factory receives the settings through attachBase before its own onCreate hook runs.
        // The user listener is registered here, so login, logout and pay results that arrive
        // before this point would not reach userListener.
        AdWorkerFactory.getInstance().setDebug(BuildConfig.DEBUG);
        AdWorkerFactory.getInstance().attachBase(this, adSetting);
        AdWorkerFactory.getInstance().onCreate(this, savedInstanceState);
        AdWorkerFactory.getInstance().setUserListener(userListener);

        // Raw pixel dimensions of the display at creation time, used to centre and bottom-align
        // banners.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Posts SDK initialisation to the UI thread so it works from whatever thread calls it; the
     * outcome reaches Unity later as OnSDKInitComplate or OnSDKInitFaild, and the failure text is
     * not forwarded.
     */
    public void init() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdWorkerFactory.getInstance().init(MainActivity.this, new IInitListener() {
                    @Override
                    public void onSuccess() {
                        Log.i(TAG, "初始化成功");
                        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnSDKInitComplate", "");
                    }

                    @Override
                    public void onFailed(String msg) {
                        Log.i(TAG, "初始化失败");
                        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnSDKInitFaild", "");
                    }
                });
            }
        });
    }

    /**
     * Shows a banner at the caller's coordinates and size, passed to fetchBannerAD as given with
     * no dp conversion, unlike the other overload. Show, failure, click and close are sent to
     * Unity; load completion and stimulate success are only logged.
     */
    public void showBanner(final String adStr, final int x, final int y, final int width, final int height, final int interval) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "show Banner");
                AdWorkerFactory.getInstance().fetchBannerAD(MainActivity.this, adStr, x, y, width, height, interval, true, new IBannerADListener() {
                    @Override
                    public void onAdShow(Bundle data) {
                        Log.i(TAG, "show Banner onAdShow");
                        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnBannerShow", "");
                    }

                    @Override
                    public void onAdFaile(String msg, Bundle data) {
                        Log.i(TAG, "show Banner onAdFaile");
                        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnBannerFaild", "");
                    }

                    @Override
                    public void onAdLoadComple(Bundle data) {
                        Log.i(TAG, "show Banner onAdLoadComple");
                    }

                    @Override
                    public void onAdClick(Bundle data) {
                        Log.i(TAG, "show Banner onAdClick");
                        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnBannerClick", "");
                    }

                    @Override
                    public void onAdClose(Bundle data) {
                        Log.i(TAG, "show Banner onAdClose");
                        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnBannerClose", "");
                    }

                    @Override
                    public void onStimulateSuccess(Bundle data) {
                        Log.i(TAG, "show Banner onStimulateSuccess");
                    }
                });
            }
        });
    }

    /**
     * Overload that builds the banner rectangle from a position code and sizes in dp. A width or
     * height of zero or less leaves that SDK size at -1 and its offset at 0. Position 3 keeps y at
     * 0 for the top; any other value asks for bottom alignment.
     */
    public void showBanner(final String adStr, final int position, final int width, final int height, final int interval) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "show Banner2 new");
                int x = 0;
                int y = 0;
                int w = -1;
                int h = -1;
                // Example: on a 1920x1080 screen with density 3, width 320 gives w = 960 and x =
                // (1920 - 960) / 2 = 480, so the banner is centred horizontally.
                if (width > 0) {
                    w = dp2px(MainActivity.this, width);
                    x = (screenWidth - w) / 2;
                }
                if (height > 0) {
                    h = dp2px(MainActivity.this, height);
                }
                switch (position) {
                    case 3://顶部
                        break;
                    default://底部
                        // Bottom alignment needs a positive height: height 50 at density 3 gives h
                        // = 150 and y = 1080 - 150 = 930. Without a positive height, y stays 0 and
                        // the banner is placed at the top even for a bottom position.
                        if (height > 0) {
                            y = screenHeight - h;
                        }
                        break;
                }
                // The listener sends the same messages as the first overload, so Unity cannot tell
                // which overload produced a banner event.
                AdWorkerFactory.getInstance().fetchBannerAD(MainActivity.this, adStr, x, y, w, h, interval, true, new IBannerADListener() {
                    @Override
                    public void onAdShow(Bundle data) {
                        Log.i(TAG, "show Banner onAdShow");
                        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnBannerShow", "");
                    }

                    @Override
                    public void onAdFaile(String msg, Bundle data) {
                        Log.i(TAG, "show Banner onAdFaile");
                        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnBannerFaild", "");
                    }

                    @Override
                    public void onAdLoadComple(Bundle data) {
                        Log.i(TAG, "show Banner onAdLoadComple");
                    }

                    @Override
                    public void onAdClick(Bundle data) {
                        Log.i(TAG, "show Banner onAdClick");
                        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnBannerClick", "");
                    }

                    @Override
                    public void onAdClose(Bundle data) {
                        Log.i(TAG, "show Banner onAdClose");
                        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnBannerClose", "");
                    }

                    @Override
                    public void onStimulateSuccess(Bundle data) {
                        Log.i(TAG, "show Banner onStimulateSuccess");
                    }
                });
            }
        });
    }

    /**
     * Hides the current banner through the factory; Unity is sent no message.
     */
    public void hideBanner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "hide Banner");
                AdWorkerFactory.getInstance().hideBannerAD(MainActivity.this);
            }
        });
    }

    /**
     * Requests an interstitial for the given ad string. Unity is told of show, failure, click and
     * close with empty arguments; load completion and stimulate success are only logged.
     */
    public void showInterstial(final String adStr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "show Interstial");
                AdWorkerFactory.getInstance().fetchInterstialAD(MainActivity.this, adStr, new IInterstialADListener() {
                    @Override
                    public void onAdShow(Bundle data) {
                        Log.i(TAG, "show Interstial onAdShow");
                        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnInterstialShow", "");
                    }

                    @Override
                    public void onAdFaile(String msg, Bundle data) {
                        Log.i(TAG, "show Interstial onAdFaile");
                        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnInterstialFaild", "");
                    }

                    @Override
                    public void onAdLoadComple(Bundle data) {
                        Log.i(TAG, "show Interstial onAdLoadComple");
                    }

                    @Override
                    public void onAdClick(Bundle data) {
                        Log.i(TAG, "show Interstial onAdClick");
                        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnInterstialClick", "");
                    }

                    @Override
                    public void onAdClose(Bundle data) {
                        Log.i(TAG, "show Interstial onAdClose");
                        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnInterstialClose", "");
                    }

                    @Override
                    public void onStimulateSuccess(Bundle data) {
                        Log.i(TAG, "show Interstial onStimulateSuccess");
                    }
                });
            }
        });
    }

    /**
     * Same flow as showInterstial, but for a video ad. onStimulateSuccess also sends
     * OnvideoReward, the only callback in this class that reports a reward to Unity. All the
     * message names here use the lowercase "video" spelling.
     */
    public void showVideo(final String adStr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "show Video");
                AdWorkerFactory.getInstance().fetchVideoAD(MainActivity.this, adStr, new IVideoADListener() {
                    @Override
                    public void onAdShow(Bundle data) {
                        Log.i(TAG, "show Video onAdShow");
                        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnvideoShow", "");
                    }

                    @Override
                    public void onAdFaile(String msg, Bundle data) {
                        Log.i(TAG, "show Video onAdFaile");
                        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnvideoFaild", "");
                    }

                    @Override
                    public void onAdClick(Bundle data) {
                        Log.i(TAG, "show Video onAdClick");
                        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnvideoClick", "");
                    }

                    @Override
                    public void onAdLoadComple(Bundle data) {
                        Log.i(TAG, "show Video onAdLoadComple");
                    }

                    @Override
                    public void onAdClose(Bundle data) {
                        Log.i(TAG, "show Video onAdClose");
                        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnvideoClose", "");
                    }

                    @Override
                    public void onStimulateSuccess(Bundle data) {
                        Log.i(TAG, "show Video onStimulateSuccess");
                        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnvideoReward", "");
                    }
                });
            }
        });
    }

    /**
     * Unlike the other public methods, this and getChannel run on the calling thread and return
     * the factory's answer directly instead of posting to the UI thread.
     */
    public boolean isSupportVideo() {
        Log.i(TAG, "isSupportVideo");
        return AdWorkerFactory.getInstance().isSupportVideo();
    }

    public String getChannel() {
        Log.i(TAG, "getChannel");
        return AdWorkerFactory.getInstance().getChannel();
    }

    /**
     * Starts a fixed-price purchase on the UI thread with the arguments as given. The outcome
     * arrives later through userListener as TYPE_PAY, and only success reaches Unity as
     * OnPayComplate.
     */
    public void pay(final String goodsId, final String goodsName, final int amount, final int count, final String desc, final String payExt) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "show pay");
                AdWorkerFactory.getInstance().payFixed(MainActivity.this, goodsId, goodsName, amount, count, desc, payExt);
            }
        });
    }

    /**
     * The login outcome is delivered to userListener, which sends OnLoginComplate with the user id
     * or OnLoginFaild.
     */
    public void login() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "show login");
                AdWorkerFactory.getInstance().login(MainActivity.this, null);
            }
        });
    }

    /**
     * 按下返回按键后触发
     */
    @Override
    public void onBackPressed() {
        // onBackPressed already runs on the UI thread, so runOnUiThread executes exit()
        // immediately. The activity is not finished here: exit() asks first.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "click back");
                exit();
            }
        });
    }

    /**
     * Hands exit to the SDK: onExit finishes at once, while onNo3rdExiterProvide shows a confirm
     * dialog whose positive button finishes the activity and whose negative button only dismisses
     * it. Because onBackPressed never calls super, these two paths are how back leads to finish().
     */
    public void exit() {
        AdWorkerFactory.getInstance().exitGame(this, new IExitListener() {
            @Override
            public void onExit() {
                finish();
            }

            @Override
            public void onNo3rdExiterProvide() {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("退出").setMessage("是否要退出游戏？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
    }



    /**
     * Each lifecycle hook from here forwards to the factory's method of the same name, mostly
     * after calling super.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        AdWorkerFactory.getInstance().onRestart(this);
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "onStart");
        super.onStart();
        AdWorkerFactory.getInstance().onStart(this);
    }

    /**
     * OnResume生命周期方法
     */
    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        AdWorkerFactory.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        AdWorkerFactory.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        super.onStop();
        AdWorkerFactory.getInstance().onStop(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent");
        super.onNewIntent(intent);
        AdWorkerFactory.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        // The factory is notified before super.onDestroy, so it sees the activity before the
        // platform and the Unity player tear it down.
        AdWorkerFactory.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super so that a result for a request the SDK started reaches the
        // factory; permission results below follow the same pattern.
        AdWorkerFactory.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AdWorkerFactory.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Converts dp to pixels by scaling with display density and adding 0.5 before the int cast,
     * which rounds positive values to the nearest pixel; 50 dp at density 2.75 gives 137.5 + 0.5 =
     * 138.
     */
    private static int dp2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
