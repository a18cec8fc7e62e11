/*
 * Launch screen that configures the ad factory with the same settings as MainActivity, then either
 * shows a splash ad in the layout's ly_content frame or opens MainActivity after a three-second
 * delay. The ad path passes MainActivity.class to fetchSplashAD and starts nothing itself; its
 * listener only logs. Lifecycle hooks go to the factory's splash-specific methods, and back and
 * home keys are swallowed while the screen is shown.
 */
package com.ly.unity.slm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.bririrex.ad.AdWorkerFactory;
import com.bririrex.ad.listener.ISplashADListener;
import com.bririrex.ad.model.AdSetting;
import com.bririrex.ad.model.TypeScreenOrientation;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and the ly_content id are looked up by name at runtime rather than through R
        // constants, so those resource names must exist in this package.
        setContentView(getResources().getIdentifier("activity_splash", "layout", getPackageName()));

        AdSetting adSetting = new AdSetting();
        adSetting.setProductId("YOUR_PRODUCT_ID");
        adSetting.setSignKey("YOUR_SIGN_KEY");
        adSetting.setScreenOrientation(TypeScreenOrientation.LANDSCAPE);
        adSetting.setGameSupportLogin(false);
        AdWorkerFactory.getInstance().attachBase(this, adSetting);
        AdWorkerFactory.getInstance().onSplashCreate(this, savedInstanceState);

        // The splash ad is used only when the SDK supports splash and a network is active;
        // otherwise the delayed fallback below launches the game without any ad.
        if (AdWorkerFactory.getInstance().isSupportSplash() && isNetworkConnected(this)) {
            FrameLayout content = findViewById(getResources().getIdentifier("ly_content", "id", getPackageName()));//ly_content是activity_splash中FrameLayout的id
            AdWorkerFactory.getInstance().fetchSplashAD(this, content, MainActivity.class, new ISplashADListener() {
                @Override
                public void onAdClose(Bundle data) {
                    Log.i("TAG-MainActivity", "show Splash onAdClose");
                }

                @Override
                public void onAdFaile(String msg, Bundle data) {
                    Log.i("TAG-MainActivity", "show Splash onAdFaile");
                }

                @Override
                public void onAdShow(Bundle data) {
                    Log.i("TAG-MainActivity", "show Splash onAdShow");
                }

                @Override
                public void onAdClicke(Bundle data) {
                    Log.i("TAG-MainActivity", "show Splash onAdClicke");
                }
            });
        } else {
            //不支持闪屏或无网络时跳过闪屏广告，延迟3秒后进入游戏
            Handler handler = new Handler(Looper.getMainLooper());
            // Runs on the main looper, starts MainActivity and then finishes this activity, so
            // back from the game does not return to the splash screen.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }
            }, 3000);
        }
    }

    @Override
    protected void onStart() {
        // Unlike MainActivity, each splash hook notifies the factory before calling super.
        AdWorkerFactory.getInstance().onSplashStart(this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        AdWorkerFactory.getInstance().onSplashResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        AdWorkerFactory.getInstance().onSplashPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        AdWorkerFactory.getInstance().onSplashStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        AdWorkerFactory.getInstance().onSplashDestroy(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the event, so the default back handling never runs and the
        // splash cannot be dismissed by back.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {//屏蔽返回键和Home键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns false for a null context or no active network; otherwise returns whether the active
     * network reports itself as available.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            //得到网络连接信息
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            //去进行判断网络是否连接
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }
}
