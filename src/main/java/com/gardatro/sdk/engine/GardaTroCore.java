/*
 * Sends the SDK's account and payment requests. Each public method builds a small form; post then
 * adds gameId and the current token, signs the sorted values, posts the form and parses the reply.
 * A successful reply can update the shared GardaTroConfig.user, either with the logged-in account
 * or, for the rules call, with its input limits, before the caller's CommonResult is invoked. The
 * class also locates the local file of guest ids, which trialAccount reads and
 * GardaTroMainActivity appends to.
 */
package com.gardatro.sdk.engine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.bririrex.ad.core.ApiResponse;
import com.bririrex.ad.core.HttpClient;
import com.bririrex.ad.core.ResultCallback;
import com.bririrex.ad.core.SafeResponse;
import com.gardatro.sdk.GardaTroDelegate;
import com.gardatro.sdk.model.GardaTroConfig;
import com.gardatro.sdk.model.GardaTroGameSetting;
import com.gardatro.sdk.model.GardaTroPayInfo;
import com.gardatro.sdk.model.GardaTroResult;
import com.gardatro.sdk.model.GardaTroUser;
import com.gardatro.sdk.utils.GardaTroUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.TreeSet;

/**
 * 账号服务器接口。表单 POST 到 BASE_URL + 接口名，都带 gameId、token（当前用户，可为空）和
 * sign = md5(按键名排序的各字段值 + signKey)；密码以 md5 发送。结果在后台线程回调。
 */
public class GardaTroCore {
    private static final String BASE_URL = "https://api.account.example/sdk/";
    private static final GardaTroCore INSTANCE = new GardaTroCore();

    public static GardaTroCore instance() {
        return INSTANCE;
    }

    // 账号规则，写入 GardaTroConfig.user 的 limit
    public void getAccountRules(Context context, GardaTroDelegate.CommonResult result) {
        post("rules", new Bundle(), false, result);
    }

    // 用 GardaTroConfig.user 的 token 取账号信息（自动登录）
    public void getAccountInfo(GardaTroDelegate.CommonResult result) {
        // The form is empty because post adds the token from GardaTroConfig.user, so that token
        // must already be loaded before this call.
        post("info", new Bundle(), true, result);
    }

    // 游客登录：cid 为空则新建游客账号
    public void trialAccount(Activity act, String cid, GardaTroDelegate.CommonResult result) {
        post("trial", form("cid", cid), true, result);
    }

    // 用本机最后一个游客 cid 登录
    public void trialAccount(Activity act, GardaTroDelegate.CommonResult result) {
        trialAccount(act, lastCid(act), result);
    }

    public void login(Activity act, String uname, String pwd, GardaTroDelegate.CommonResult result) {
        // The password is hashed before the form is built, so both the request body and the sign
        // use the hash, never the plain text.
        post("login", form("uname", uname, "pwd", GardaTroUtils.md5(pwd)), true, result);
    }

    // 注册并登录
    public void register(Activity act, String uname, String pwd, GardaTroDelegate.CommonResult result) {
        post("register", form("uname", uname, "pwd", GardaTroUtils.md5(pwd)), true, result);
    }

    // type: 1 绑定, 2 重置密码, 3 解绑
    public void sendAuthCode(Activity act, String phone, int type, GardaTroDelegate.CommonResult result) {
        post("sendCode", form("phone", phone, "type", String.valueOf(type)), false, result);
    }

    public void bindPhoneSigner(Activity act, String phone, String code, GardaTroDelegate.CommonResult result) {
        post("bindPhone", form("phone", phone, "code", code), false, result);
    }

    // 游客绑定：手机号为本账号最后一次收验证码（type 1）的号码
    public void bindPhoneGuest(Activity act, String uname, String code, String pwd, GardaTroDelegate.CommonResult result) {
        post("bindGuest", form("uname", uname, "code", code, "pwd", GardaTroUtils.md5(pwd)), false, result);
    }

    public void unBindPhone(Activity act, String phone, String code, GardaTroDelegate.CommonResult result) {
        post("unbindPhone", form("phone", phone, "code", code), false, result);
    }

    public void forgetResetPwd(Activity act, String phone, String code, String pwd, GardaTroDelegate.CommonResult result) {
        post("resetPwd", form("phone", phone, "code", code, "pwd", GardaTroUtils.md5(pwd)), false, result);
    }

    public void logout(GardaTroDelegate.CommonResult result) {
        post("logout", new Bundle(), false, result);
    }

    public void pay(Activity act, GardaTroPayInfo payInfo, GardaTroDelegate.CommonResult result) {
        post("pay", form("orderId", payInfo.getOrderId(), "goodsId", payInfo.getGoodsId(), "goodsName", payInfo.getGoodsName(),
                "count", String.valueOf(payInfo.getCount()), "money", String.valueOf(payInfo.getMoney()),
                "callbackUrl", payInfo.getCallbackUrl(), "desc", payInfo.getDesc()), false, result);
    }

    /**
     * Arguments come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException when
     * the missing value is read.
     */
    private static Bundle form(String... kv) {
        Bundle data = new Bundle();
        for (int i = 0; i < kv.length; i += 2) {
            data.putString(kv[i], kv[i + 1]);
        }
        return data;
    }

    /**
     * user 为 true 时应答是登录用户：填入 GardaTroConfig.user，并以 info 交出
     * token、uname、mobile、isTrial、flag（游客还有 cid）。
     */
    private void post(final String call, Bundle data, final boolean user, final GardaTroDelegate.CommonResult result) {
        // Without init a default setting is used, so gameId and the sign key are both empty
        // strings.
        GardaTroGameSetting setting = GardaTroConfig.setting != null ? GardaTroConfig.setting : new GardaTroGameSetting();
        data.putString("gameId", setting.getGameId());
        data.putString("token", GardaTroConfig.user.getToken());
        StringBuilder text = new StringBuilder();
        // Example for pay: the keys sort as callbackUrl, count, desc, gameId, goodsId, goodsName,
        // money, orderId, token. Their values are joined in that order with no separator, and then
        // the sign key is appended. The sort follows String order, so uppercase keys would come
        // before lowercase ones.
        for (String key : new TreeSet<>(data.keySet())) {
            // A null value is replaced inside the Bundle itself, so the empty string is both
            // signed and sent.
            if (data.getString(key) == null) {
                data.putString(key, "");
            }
            text.append(data.getString(key));
        }
        data.putString("sign", GardaTroUtils.md5(text + setting.getSignKey()));
        new HttpClient().postFormAsync(BASE_URL + call, data, new ResultCallback() {
            @Override
            public void onResponse(SafeResponse resp) {
                ApiResponse r = new ApiResponse().parse(resp.bodyString());
                Bundle info = null;
                // A user reply takes precedence. The rules branch runs only for requests with user
                // false, and neither branch runs when the reply is not OK.
                if (r.isOK() && user) {
                    info = fillUser(r);
                } else if (r.isOK() && "rules".equals(call)) {
                    GardaTroConfig.user.getUserLimit().set(r.getString("pwdTip"), num(r, "pwdLenMin"), num(r, "pwdLenMax"),
                            r.getString("unameTip"), num(r, "unameLenMax"));
                }
                // result is called for every reply; info stays null unless a user request
                // succeeded.
                result.onComplete(new GardaTroResult(r.getCode(), r.getResult().getMsg()), info);
            }
        });
    }

    /**
     * Writes the reply into the shared user first and then reads values back from it, so missing
     * strings come out as empty strings in info.
     */
    private static Bundle fillUser(ApiResponse r) {
        GardaTroUser u = GardaTroConfig.user;
        u.setToken(r.getString("token"));
        u.setUserName(r.getString("uname"));
        u.setMobile(r.getString("mobile"));
        u.setIsTrial(num(r, "isTrial"));
        u.setFlag(num(r, "flag"));
        Bundle info = new Bundle();
        info.putString("token", u.getToken());
        info.putString("uname", u.getUserName());
        info.putString("mobile", u.getMobile());
        info.putInt("isTrial", num(r, "isTrial"));
        info.putInt("flag", u.getFlag());
        // cid is added only when isTrial parsed as 1; GardaTroMainActivity.updateUser stores it
        // for later guest logins.
        if (u.isTrial()) {
            info.putString("cid", r.getString("cid"));
        }
        return info;
    }

    private static int num(ApiResponse r, String key) {
        // Integer.parseInt throws NumberFormatException for text that is not a decimal integer,
        // such as an empty string.
        return Integer.parseInt(r.getString(key, null, "0"));
    }

    // 本机游客 cid 文件（一行一个，路径规则同 GardaTroGuestPwdFragment.removeCid）
    public static File cidFile(Context context) {
        // Uses the external storage root when media is mounted and the app cache directory
        // otherwise, so the file's location can change between runs with the storage state.
        String path = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory().toString() : context.getCacheDir().toString();
        return new File(path + "/bririrex/" + GardaTroUtils.md5("cid") + ".txt");
    }

    // 本机最后一个游客 cid
    private static String lastCid(Context context) {
        String cid = "";
        try {
            BufferedReader br = new BufferedReader(new FileReader(cidFile(context)));
            for (String line; (line = br.readLine()) != null; ) {
                // Blank lines are skipped and later lines overwrite earlier ones: for the lines a,
                // b and an empty line, the result is b.
                if (!line.isEmpty()) {
                    cid = line;
                }
            }
            br.close();
        } catch (Exception e) {
            // 没有游客记录
        }
        return cid;
    }
}
