/*
 * End-to-end Robolectric tests of the account flow as the game drives it. They cover init, the
 * login screens, registration, auto-login with a stored token, guest binding, the user center, the
 * float button, password reset, logout and each screen's input checks. The static helpers find
 * views by resource id name through AppTestBase, type, tap and wait on Unity messages or toasts.
 * sendCode drives the verify screen's countdown and reads the sent code from AccountServer. Each
 * test starts with initMain, so login always runs after a successful init.
 */
package com.ly.unity.slm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririrex.ad.AdWorkerFactory;
import com.bririrex.ad.model.AdSetting;
import com.bririrex.ad.model.TypeScreenOrientation;
import com.gardatro.sdk.model.GardaTroConfig;
import com.gardatro.sdk.utils.GardaTroSharedPUtils;
import com.gardatro.sdk.view.activity.GardaTroMainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.servers.AccountServer;

/** The game's init, the account screens, the user center, the float button, game-side login calls. */
public class AccountTest extends AppTestBase {

    /**
     * Waits for OnSDKInitComplate, so login is only called once init has succeeded.
     */
    static MainActivity initMain() {
        MainActivity main = launchMain();
        main.init();
        waitForUnity("OnSDKInitComplate");
        return main;
    }

    /** login() as the game calls it: the account screens open. */
    static GardaTroMainActivity openLogin(MainActivity main) {
        // Clearing first drops Unity messages left by earlier steps before this login is started.
        UnityPlayer.messages.clear();
        main.login();
        return open(main, GardaTroMainActivity.class);
    }

    /**
     * isShown is also false when the view or any ancestor is hidden, so screens left on the back
     * stack do not count.
     */
    static boolean has(Activity a, String idName) {
        View v = a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
        return v != null && v.isShown();
    }

    static void waitView(Activity a, String idName) {
        waitFor(idName, () -> has(a, idName));
    }

    static String text(Activity a, String idName) {
        return ((TextView) view(a, idName)).getText().toString();
    }

    static void expectToast(String text) {
        // Resetting after a match keeps a later expectToast from matching the same toast again.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Asks a code for the phone on the current verification screen; the 60 s countdown starts. */
    static void sendCode(Activity a, String phone) {
        type(a, "ly_ver_phone", phone);
        tap(a, "ly_obtain_ver_code_btn");
        // "60" appears on the first tick. One more second of run(1000) must show "59" with the
        // button still disabled, matching the handler's one-second steps.
        waitFor("countdown", () -> "60".equals(text(a, "ly_obtain_ver_code_btn")));
        run(1000);
        assertEquals("59", text(a, "ly_obtain_ver_code_btn"));
        assertFalse(view(a, "ly_obtain_ver_code_btn").isEnabled());
        // Types the code the stub server recorded for this phone.
        type(a, "ly_ver_vercode", AccountServer.lastCode(phone));
    }

    static void enterAccount(Activity a, String name, String pwd) {
        type(a, "ly_login_phone", name);
        type(a, "ly_inputpwd_pwd", pwd);
        tap(a, "ly_inputpwd_finish");
    }

    static int visibility(Activity a, String idName) {
        return view(a, idName).getVisibility();
    }

    @Test
    public void initThenFastJoinAsTrialLogsInAndWelcomeCloses() {
        MainActivity main = initMain();
        GardaTroMainActivity ga = openLogin(main);
        tap(ga, "ly_fast_join_btn");
        waitView(ga, "ly_welcome_welcome_text");
        assertTrue(GardaTroConfig.user.isTrial());
        assertEquals(GardaTroConfig.user.getUserName() + "，欢迎回到游戏", text(ga, "ly_welcome_welcome_text"));
        // After 2900 ms the welcome screen is still open; the wait below checks that it does
        // close.
        run(2900);
        assertFalse(ga.isFinishing());
        // Element 2 of the returned message holds the uid reported to the game.
        String uid = waitForUnity("OnLoginComplate")[2];
        assertFalse(uid.isEmpty());
        assertEquals(AdWorkerFactory.getInstance().getUid(), uid);
        waitFor("welcome closes", ga::isFinishing);

        // a welcome screen gone early (its activity destroyed) leaves no timer behind
        main.login();
        ActivityController<GardaTroMainActivity> again = openController(main, GardaTroMainActivity.class);
        waitView(again.get(), "ly_welcome_welcome_text");
        // The welcome activity is destroyed early, and running 3500 ms more must not fire its
        // timer into a dead screen.
        again.pause().stop().destroy();
        run(3500);
    }

    @Test
    public void registerThenAutoLoginThenBadTokenGoesToAccountLogin() {
        MainActivity main = initMain();
        GardaTroMainActivity ga = openLogin(main);
        tap(ga, "ly_fast_join_sign");
        enterAccount(ga, "player1", "secret1");
        String uid = waitForUnity("OnLoginComplate")[2];
        assertEquals("player1，欢迎加入游戏", text(ga, "ly_welcome_welcome_text"));
        waitFor("welcome closes", ga::isFinishing);

        GardaTroMainActivity auto = openLogin(main);
        assertEquals(uid, waitForUnity("OnLoginComplate")[2]);
        assertEquals("player1，欢迎回到游戏", text(auto, "ly_welcome_welcome_text"));

        // A stale token makes auto-login fail, so the account login screen opens with the name
        // filled in.
        GardaTroSharedPUtils.putString(main, "token", "stale");
        GardaTroMainActivity bad = openLogin(main);
        waitView(bad, "ly_inputpwd_finish");
        assertEquals("账号登录", text(bad, "ly_title"));
        assertEquals("player1", text(bad, "ly_login_phone"));
        tap(bad, "ly_inputpwd_back"); // under it: the other fast-join screen
        tap(bad, "ly_btn_account_login");
        waitView(bad, "ly_inputpwd_finish");
        type(bad, "ly_inputpwd_pwd", "secret1");
        tap(bad, "ly_inputpwd_finish");
        assertEquals(uid, waitForUnity("OnLoginComplate")[2]);
    }

    @Test
    public void guestUserCenterBindsThroughGuideLogsInAgainAndUnbinds() {
        MainActivity main = initMain();
        GardaTroMainActivity ga = openLogin(main);
        tap(ga, "ly_fast_join_btn");
        String uid = waitForUnity("OnLoginComplate")[2];
        tap(ga, "ly_welcome_user_center");
        waitView(ga, "ly_user_center_username");
        run(3500); // the welcome timer no longer closes the screens
        assertFalse(ga.isFinishing());
        assertEquals(GardaTroConfig.user.getUserName(), text(ga, "ly_user_center_username"));
        assertEquals(View.VISIBLE, visibility(ga, "ly_user_center_guest_icon"));
        assertEquals(View.GONE, visibility(ga, "ly_user_center_change_pwd"));
        assertEquals(View.GONE, visibility(ga, "ly_user_center_logout"));

        // the hidden password entry leads a guest to the bind guide, which opens the guest bind
        view(ga, "ly_user_center_change_pwd").performClick();
        run(50);
        // The guide opens the verify screen in bind mode, which replaces the title.
        tap(ga, "ly_guide_bind_btn");
        waitView(ga, "ly_ver_next_step");
        assertEquals("绑定手机号", text(ga, "ly_title"));
        sendCode(ga, "13800000001");
        expectToast("验证码已发送，请注意查收");
        // Bind mode leads to the account-and-password screen, not the reset screen.
        tap(ga, "ly_ver_next_step");
        assertEquals("设置账号和密码", text(ga, "ly_title"));
        enterAccount(ga, "hero1", "secret1");
        expectToast("手机号绑定成功");
        waitView(ga, "ly_login_phone");
        assertEquals("hero1", text(ga, "ly_login_phone"));
        // Binding ends the guest session: the token is emptied and the login screen shows the new
        // account name.
        waitFor("guest session ended", () -> GardaTroConfig.user.getToken().isEmpty());

        UnityPlayer.messages.clear();
        type(ga, "ly_inputpwd_pwd", "secret1");
        tap(ga, "ly_inputpwd_finish");
        // Logging in with the bound account returns the guest's uid, so the account kept its
        // identity.
        assertEquals(uid, waitForUnity("OnLoginComplate")[2]);
        tap(ga, "ly_welcome_user_center");
        waitView(ga, "ly_user_center_username");
        assertEquals("hero1", text(ga, "ly_user_center_username"));
        assertEquals(View.INVISIBLE, visibility(ga, "ly_user_center_guest_icon"));
        assertEquals("解除手机号绑定", text(ga, "ly_user_center_phone_text"));

        // For a bound account the same entry unbinds; after the code and next, the user center
        // shows bind again.
        tap(ga, "ly_user_center_bind_or_change");
        assertEquals("解除手机号绑定", text(ga, "ly_title"));
        sendCode(ga, "13800000001");
        tap(ga, "ly_ver_next_step");
        expectToast("解绑成功");
        waitView(ga, "ly_user_center_username");
        assertEquals("绑定手机号", text(ga, "ly_user_center_phone_text"));
        assertFalse(GardaTroConfig.user.hasBindMobile());
        tap(ga, "ly_user_center_colse");
        assertTrue(ga.isFinishing());
    }

    @Test
    public void floatOpensUserCenterToBindResetPasswordAndLogout() {
        MainActivity main = initMain();
        GardaTroMainActivity ga = openLogin(main);
        tap(ga, "ly_fast_join_sign");
        enterAccount(ga, "signer1", "secret1");
        String uid = waitForUnity("OnLoginComplate")[2];
        waitFor("welcome closes", ga::isFinishing);

        GardaTroConfig.isSupportLogout = true; // as a channel supporting logout sets it
        ViewGroup content = main.findViewById(android.R.id.content);
        int views = content.getChildCount();
        // The float adds exactly one child to the content view, clicking it opens the user center,
        // and hideFloat removes it again.
        AdWorkerFactory.getInstance().showFloat(main);
        assertEquals(views + 1, content.getChildCount());
        content.getChildAt(views).performClick();
        GardaTroMainActivity uc = open(main, GardaTroMainActivity.class);
        AdWorkerFactory.getInstance().hideFloat(main);
        assertEquals(views, content.getChildCount());
        waitView(uc, "ly_user_center_username");
        assertEquals("signer1", text(uc, "ly_user_center_username"));
        assertEquals(View.INVISIBLE, visibility(uc, "ly_user_center_guest_icon"));
        assertEquals(View.VISIBLE, visibility(uc, "ly_user_center_logout"));

        tap(uc, "ly_user_center_bind_or_change");
        assertEquals("绑定手机号", text(uc, "ly_title"));
        sendCode(uc, "13800000002");
        tap(uc, "ly_ver_next_step");
        expectToast("手机号绑定成功");
        waitView(uc, "ly_user_center_username");
        assertEquals("解除手机号绑定", text(uc, "ly_user_center_phone_text"));

        // Password reset goes through the verify screen and then the new-password screen.
        tap(uc, "ly_user_center_change_pwd");
        sendCode(uc, "13800000002");
        tap(uc, "ly_ver_next_step");
        type(uc, "ly_inputpwd_pwd", "newpass1");
        tap(uc, "ly_inputpwd_finish");
        expectToast("密码重置成功");
        waitView(uc, "ly_user_center_username");

        // Logout clears the stored token and shows fast join; a fresh fast join gives a new trial
        // uid.
        tap(uc, "ly_user_center_logout");
        waitView(uc, "ly_btn_fast_join");
        assertEquals("", GardaTroSharedPUtils.getString(uc, "token", ""));
        UnityPlayer.messages.clear();
        tap(uc, "ly_btn_fast_join");
        assertNotEquals(uid, waitForUnity("OnLoginComplate")[2]);
        assertTrue(GardaTroConfig.user.isTrial());
    }

    @Test
    public void gameSideUidAndLogoutReachGameOnlyWhenItSupportsLogin() {
        MainActivity main = initMain();
        GardaTroMainActivity ga = openLogin(main);
        tap(ga, "ly_fast_join_btn");
        String uid = waitForUnity("OnLoginComplate")[2];
        AdWorkerFactory f = AdWorkerFactory.getInstance();
        // Without game-side login support, setUid is ignored and logout sends no OnLogoutComplate.
        f.setUid("game7");
        assertEquals(uid, f.getUid());
        f.logout(main, null);
        waitFor("logged out", () -> f.getUid().isEmpty());
        run(200);
        assertFalse(unityMethods().contains("OnLogoutComplate"));

        AdSetting s = new AdSetting();
        s.setProductId("YOUR_PRODUCT_ID");
        s.setSignKey("YOUR_SIGN_KEY");
        s.setScreenOrientation(TypeScreenOrientation.LANDSCAPE);
        // With setGameSupportLogin(true), setUid takes effect and logout reports OnLogoutComplate
        // and clears the uid.
        s.setGameSupportLogin(true);
        f.attachBase(main, s);
        ga = openLogin(main);
        tap(ga, "ly_fast_join_btn");
        waitForUnity("OnLoginComplate");
        f.setUid("game7");
        assertEquals("game7", f.getUid());
        f.logout(main, null);
        waitForUnity("OnLogoutComplate");
        assertEquals("", f.getUid());
    }

    @Test
    public void screensCheckInputWithTheirOwnMessages() throws InterruptedException {
        MainActivity main = initMain();
        GardaTroMainActivity ga = openLogin(main);
        tap(ga, "ly_fast_join_login");
        tap(ga, "ly_inputpwd_finish");
        expectToast("用户名为1-16位字符"); // the server's account rules
        enterAccount(ga, "nobody", "12345");
        expectToast("密码为6-16位字符");
        enterAccount(ga, "nobody", "123456");
        expectToast("用户名或密码错误");
        ga.onBackPressed();
        run(50);
        tap(ga, "ly_fast_join_sign");
        enterAccount(ga, "checker1", "secret1");
        waitForUnity("OnLoginComplate");
        tap(ga, "ly_welcome_user_center");

        tap(ga, "ly_user_center_bind_or_change");
        type(ga, "ly_ver_phone", "23800000000");
        expectToast("请输入正确的手机号");
        type(ga, "ly_ver_phone", "1380000");
        // A 7-digit number is refused at the send button, before any request is made.
        tap(ga, "ly_obtain_ver_code_btn");
        expectToast("请输入正确的手机号");
        type(ga, "ly_ver_phone", "13800000003");
        // A valid phone with no code stops at the code-required check.
        tap(ga, "ly_ver_next_step");
        expectToast("请输入验证码");
        // A non-empty but wrong code passes the screen's own check and is refused after next.
        type(ga, "ly_ver_vercode", "000000x");
        tap(ga, "ly_ver_next_step");
        expectToast("验证码错误");
        // the screen is left after the code was sent and before its answer is handled
        type(ga, "ly_ver_phone", "13800000004");
        view(ga, "ly_obtain_ver_code_btn").performClick();
        // Polls for up to 5 s until the server has recorded the code, so the request has arrived.
        // The extra 300 ms then lets the screen be left while the answer may still be pending.
        for (long end = System.currentTimeMillis() + 5000; AccountServer.lastCode("13800000004") == null
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        view(ga, "ly_ver_back").performClick();
        // Runs the back-stack pop now, so the user center can be checked straight away.
        ga.getFragmentManager().executePendingTransactions();
        run(100);
        waitView(ga, "ly_user_center_username");

        tap(ga, "ly_user_center_change_pwd");
        type(ga, "ly_ver_phone", "1380000");
        tap(ga, "ly_ver_next_step");
        expectToast("请输入正确的手机号");
        type(ga, "ly_ver_phone", "13800000003");
        // Any non-empty code, here "1", moves on to the new-password screen.
        type(ga, "ly_ver_vercode", "1");
        tap(ga, "ly_ver_next_step");
        type(ga, "ly_inputpwd_pwd", "12345");
        tap(ga, "ly_inputpwd_finish");
        expectToast("密码为6-16位字符");
        // The too-short password is refused and the password screen stays shown.
        assertTrue(has(ga, "ly_inputpwd_finish"));
    }
}
