/*
 * Singleton entry point that the game calls. init stores the setting and the game callback in
 * static fields and fetches account rules. login and showFloat open GardaTroMainActivity, while
 * logout and pay go straight to GardaTroCore. Results for init, logout and pay go through callBack
 * as code 1, 3 or 4, or its negative on failure; the login code 2 is sent by
 * GardaTroMainActivity.updateUser. Because state lives in GardaTroConfig and the static
 * GardaTroMainActivity.callBack, init must run first for requests to carry the game's id and sign
 * key.
 */
package com.gardatro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gardatro.sdk.engine.GardaTroCore;
import com.gardatro.sdk.interfaces.IGardaTroCallBack;
import com.gardatro.sdk.model.GardaTroConfig;
import com.gardatro.sdk.model.GardaTroGameSetting;
import com.gardatro.sdk.model.GardaTroPayInfo;
import com.gardatro.sdk.model.GardaTroResult;
import com.gardatro.sdk.utils.GardaTroSharedPUtils;
import com.gardatro.sdk.view.activity.GardaTroMainActivity;

/**
 * 账号 SDK 入口。结果经 GardaTroMainActivity.callBack 在主线程回调（见 IGardaTroCallBack）。
 */
public class GardaTroGameSDK {
    private static final GardaTroGameSDK instance = new GardaTroGameSDK();
    private View floatView;                                         // 悬浮按钮

    public static GardaTroGameSDK getInstance() {
        return instance;
    }

    public void init(Activity act, GardaTroGameSetting setting, IGardaTroCallBack callBack) {
        // Stored before the rules request because post reads GardaTroConfig.setting for gameId and
        // the sign key.
        GardaTroConfig.setting = setting;
        GardaTroConfig.isSupportLogout = setting.isSupportLogout();
        GardaTroMainActivity.callBack = callBack;
        GardaTroCore.instance().getAccountRules(act, new GardaTroDelegate.CommonResult() {
            @Override
            public void onComplete(GardaTroResult ret, Bundle info) {
                callBack(ret, 1);
            }
        });
    }

    // 打开账号界面，由界面决定首屏（自动登录或快速进入）
    public void login(Activity act) {
        act.startActivity(new Intent(act, GardaTroMainActivity.class));
    }

    public void logout(final Activity act) {
        GardaTroCore.instance().logout(new GardaTroDelegate.CommonResult() {
            @Override
            public void onComplete(GardaTroResult ret, Bundle info) {
                // Local state is cleared only when the server accepts the logout. On failure the
                // saved token stays, so the next GardaTroMainActivity launch still opens the login
                // screen.
                if (ret.isOK()) {
                    GardaTroSharedPUtils.remove(act, "token");
                    GardaTroConfig.user.logout();
                }
                callBack(ret, 3);
            }
        });
    }

    public void pay(Activity act, GardaTroPayInfo payInfo) {
        GardaTroCore.instance().pay(act, payInfo, new GardaTroDelegate.CommonResult() {
            @Override
            public void onComplete(GardaTroResult ret, Bundle info) {
                callBack(ret, 4);
            }
        });
    }

    // 游戏界面上的悬浮按钮，点击打开用户中心
    public void showFloat(final Activity act) {
        // Removing the previous button first keeps a single tracked button on screen when
        // showFloat is called repeatedly.
        hideFloat(act);
        TextView button = new TextView(act);
        button.setText("用户中心");
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0xCCFF5A00);
        button.setPadding(20, 12, 20, 12);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.startActivity(new Intent(act, GardaTroMainActivity.class).putExtra(GardaTroMainActivity.EXTRA_PAGE, "user_center"));
            }
        });
        ((ViewGroup) act.findViewById(android.R.id.content)).addView(button, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        floatView = button;
    }

    public void hideFloat(Activity act) {
        if (floatView != null && floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        floatView = null;
    }

    // 成功回调 code，失败回调 -code 和原因，都在主线程
    private static void callBack(final GardaTroResult ret, final int code) {
        // Posting to the main looper delivers the result on the UI thread, whatever thread
        // GardaTroCore called back on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (GardaTroMainActivity.callBack != null) {
                    // Example: a failed pay gives callBack(-4, message) and a successful one gives
                    // callBack(4, null). getMsg supplies fallback text when the server sent no
                    // message.
                    GardaTroMainActivity.callBack.callBack(ret.isOK() ? code : -code, ret.isOK() ? null : ret.getMsg());
                }
            }
        });
    }
}
