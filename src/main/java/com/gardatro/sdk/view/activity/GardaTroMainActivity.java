/*
 * Hosts the account screens as fragments in the content view and moves between them. onCreate
 * picks the first screen, show swaps fragments with or without a back-stack entry, and the goTo
 * methods wrap show with the right fragment and type argument. updateUser completes a successful
 * login: it saves the token and any guest id, sends code 2 to the game and shows the welcome
 * screen. The static callBack and cid are shared with the SDK entry point and other screens.
 */
package com.gardatro.sdk.view.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.gardatro.sdk.GardaTroDelegate;
import com.gardatro.sdk.engine.GardaTroCore;
import com.gardatro.sdk.interfaces.IGardaTroCallBack;
import com.gardatro.sdk.model.GardaTroConfig;
import com.gardatro.sdk.model.GardaTroResult;
import com.gardatro.sdk.utils.GardaTroSharedPUtils;
import com.gardatro.sdk.utils.GardaTroUtils;
import com.gardatro.sdk.view.fragment.user.GardaTroAccountFragment;
import com.gardatro.sdk.view.fragment.user.GardaTroBindFragment;
import com.gardatro.sdk.view.fragment.user.GardaTroFastJoinFragment;
import com.gardatro.sdk.view.fragment.user.GardaTroFastJoinFragment1;
import com.gardatro.sdk.view.fragment.user.GardaTroGuidebindFragment;
import com.gardatro.sdk.view.fragment.user.GardaTroLoginFragment;
import com.gardatro.sdk.view.fragment.user.GardaTroUnBindFragment;
import com.gardatro.sdk.view.fragment.user.GardaTroUserCenterFragment;
import com.gardatro.sdk.view.fragment.user.GardaTroVerifyPhoneFragment;
import com.gardatro.sdk.view.fragment.user.GardaTroWelcomeFragment;
import com.gardatro.sdk.weight.GardaTroProgressDialog;
import com.gardatro.sdk.weight.GardaTroToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * 账号SDK的宿主Activity, 用Fragment回退栈承载各个界面
 */
public class GardaTroMainActivity extends Activity {
    public static final String EXTRA_PAGE = "page";
    /**
     * Last guest id from a login reply; saveCid appends it to the file that GardaTroCore.lastCid
     * reads.
     */
    public static String cid = "";
    public static IGardaTroCallBack callBack;
    public GardaTroWelcomeFragment.GOTO_GAME_TYPE mType;
    public String mLastVerPhone, mLastVerCode;
    /**
     * Non-null once a welcome screen has been shown since the last updateUser; updateUser resets
     * it so each login gets exactly one new welcome screen.
     */
    private GardaTroWelcomeFragment mWelcome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the FragmentManager restores the fragments itself; showing a first screen
        // again would replace the restored one.
        if (savedInstanceState != null)
            return;
        // The user-center extra takes priority. Otherwise a saved token opens the login screen,
        // and no token opens fast join.
        if ("user_center".equals(getIntent().getStringExtra(EXTRA_PAGE)))
            goToUserCenterFragment();
        else if (!GardaTroUtils.isNullOrEmpty(GardaTroSharedPUtils.getString(this, "token", "")))
            show(new GardaTroLoginFragment(), true);
        else
            show(new GardaTroFastJoinFragment1(), true);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        // 出栈是异步的: InputPwd连退两次时仍挂在Activity上
        if (fm.getBackStackEntryCount() > 0)
            fm.popBackStack();
        // 欢迎界面3秒后自己关闭Activity
        else if (!(fm.findFragmentById(android.R.id.content) instanceof GardaTroWelcomeFragment))
            finish();
    }

    /**
     * 显示界面: root时清空回退栈并替换当前界面, 否则压栈(被替换的界面仍挂在Activity上)
     */
    public void show(Fragment fragment, boolean root) {
        FragmentManager fm = getFragmentManager();
        // Pops every back-stack entry. Both the pop and the replace are queued, so they run in
        // that order after commit.
        if (root)
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = fm.beginTransaction().replace(android.R.id.content, fragment);
        // Root screens get no back-stack entry, so pressing back on them finds an empty stack and
        // onBackPressed finishes the activity.
        if (!root)
            ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Stores the int under "type". The values used here are 0 login and 1 register for the account
     * screen, and 1 bind and 2 reset for the verify screen.
     */
    private static Fragment withType(Fragment fragment, int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 登录成功: 保存token和游客cid, 通知游戏, 显示欢迎界面
     */
    public void updateUser(GardaTroResult ret, Bundle info) {
        GardaTroSharedPUtils.putString(this, "token", GardaTroConfig.user.getToken());
        // Only guest replies carry cid, so account logins leave the stored cid and the file alone.
        if (info != null && !GardaTroUtils.isNullOrEmpty(info.getString("cid"))) {
            cid = info.getString("cid");
            saveCid();
        }
        // Called directly rather than posted like GardaTroGameSDK.callBack, so it runs on the
        // caller's thread; the account screen calls it from runOnUiThread.
        if (callBack != null)
            callBack.callBack(2, GardaTroConfig.user);
        mWelcome = null;
        goToWelcomeFragment(GardaTroWelcomeFragment.GOTO_GAME_TYPE.LOGIN_USER);
    }

    // 把cid追加到本机游客cid文件
    private void saveCid() {
        File txtFile = GardaTroCore.cidFile(this);
        try {
            // 已记录的cid(重用最后一个游客账号时)不再重复追加, 否则removeCid只删掉一行
            if (txtFile.exists()) {
                BufferedReader br = new BufferedReader(new FileReader(txtFile));
                for (String line; (line = br.readLine()) != null; ) {
                    if (line.equals(cid)) {
                        br.close();
                        return;
                    }
                }
                br.close();
            }
            // The parent directory is created before the first append. Appending keeps older ids,
            // and lastCid takes the last line, so the newest id wins.
            txtFile.getParentFile().mkdirs();
            FileWriter fw = new FileWriter(txtFile, true);
            fw.write(cid + "\n");
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void goToWelcomeFragment(GardaTroWelcomeFragment.GOTO_GAME_TYPE type) {
        mType = type;
        // FastJoin1和注册在updateUser之后还会调用: 只改问候语, 不再叠一个欢迎界面(它的计时会关掉后面打开的用户中心)
        if (mWelcome == null)
            show(mWelcome = new GardaTroWelcomeFragment(), true);
    }

    public void goToUserCenterFragment() {
        show(new GardaTroUserCenterFragment(), true);
    }

    public void goToFastJoinFragment() {
        show(new GardaTroFastJoinFragment(), true);
    }

    /**
     * @param clear true: 之前的界面作废(自动登录失败, 游客绑定后), 返回时回到快速进入界面
     */
    public void goToAccountLoginFragment(boolean clear) {
        // Fast join becomes the new root and the account screen is pushed above it, so back leads
        // to fast join instead of the discarded screens.
        if (clear)
            goToFastJoinFragment();
        show(withType(new GardaTroAccountFragment(), 0), false);
    }

    public void goToSignInFragment() {
        show(withType(new GardaTroAccountFragment(), 1), false);
    }

    public void goToBindFragment() {
        show(new GardaTroBindFragment(), false);
    }

    public void goToUnBindFragment() {
        show(new GardaTroUnBindFragment(), false);
    }

    // 验证码类型1: 绑定
    public void goToGuestBindFragment() {
        show(withType(new GardaTroVerifyPhoneFragment(), 1), false);
    }

    // 验证码类型2: 重置密码
    public void goToResetPwdFragment() {
        show(withType(new GardaTroVerifyPhoneFragment(), 2), false);
    }

    public void goToGuideBindFragment() {
        show(new GardaTroGuidebindFragment(), false);
    }

    /**
     * 先取账号规则, 再进入账号登录
     */
    public void getInitInfo() {
        final GardaTroProgressDialog dialog = GardaTroProgressDialog.createDialog(this);
        // Non-cancelable, so the user cannot start another action until the rules reply arrives.
        dialog.setCancelable(false);
        dialog.show();
        GardaTroCore.instance().getAccountRules(this, new GardaTroDelegate.CommonResult() {
            @Override
            public void onComplete(final GardaTroResult ret, Bundle info) {
                // GardaTroCore reports on a background thread, so dismissing the dialog and
                // changing screens are moved to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (ret.isOK())
                            goToAccountLoginFragment(false);
                        else
                            GardaTroToast.showMessage(GardaTroMainActivity.this, ret.getMsg());
                    }
                });
            }
        });
    }
}
