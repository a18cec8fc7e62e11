/*
 * Runs the app as the djuc channel build and checks user jobs, ads and channel binding through
 * MainActivity; the channel file is installed before each test. The user test goes init, login,
 * pay, logout, a refused login and exit, in that order. The ad test finds the banner as a
 * RelativeLayout added to the window manager, finds the interstitial and video inside dialogs, and
 * taps views by their shown text. The last two tests check two things: attachBase with an unknown
 * product rebinds the default channel, and destroying MainActivity removes the banner window.
 */
package com.ly.unity.slm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririrex.ad.AdWorkerFactory;
import com.bririrex.ad.ChannelConfig;
import com.bririrex.ad.core.AdFrameCore;
import com.bririrex.ad.model.AdSetting;
import com.bririrex.ad.model.TypeScreenOrientation;
import com.bririrex.ad.service.listener.impl.DJUCUserServiceImpl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.servers.UcLoginServer;

/** The UC channel build (djuc): UC game SDK users, NGA ads. */
public class DjucTest extends AppTestBase {

    @Before
    public void installUcBuild() {
        // Runs before each test body and so before launchMain; the APK path already points at the
        // djuc package when the app starts.
        installDjuc();
    }

    /** The NGA banner's window over the activity, or null. */
    static ViewGroup bannerWindow(MainActivity main) {
        // Returns the first RelativeLayout among the views the shadow window manager holds, or
        // null once that window has been removed.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews()) {
            if (v instanceof RelativeLayout) {
                return (ViewGroup) v;
            }
        }
        return null;
    }

    /** The view showing that text in the tree. */
    static View text(View root, String text) {
        // Depth-first search. A TextView whose text equals the string is returned; otherwise
        // children are searched in order and the first match wins. The loop ends at once for a
        // view that is not a ViewGroup.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = text(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    static void tapText(View root, String text) {
        // Fails the test when no view shows the text, then gives the looper 50 ms so the click's
        // callbacks run.
        View v = text(root, text);
        assertNotNull(text, v);
        v.performClick();
        run(50);
    }

    @Test
    public void ucUserJobs() {
        MainActivity main = launchMain();
        // The channel is read from the installed channel file rather than the default.
        assertEquals("djuc", ChannelConfig.channel);
        main.init();
        waitForUnity("OnSDKInitComplate");
        main.login();
        // The third element of the Unity message is the uid. It must be non-empty, equal the uid
        // AdWorkerFactory holds, and be an account the login server issued.
        String uid = waitForUnity("OnLoginComplate")[2];
        assertTrue(uid, !uid.isEmpty() && uid.equals(AdWorkerFactory.getInstance().getUid()));
        assertTrue(UcLoginServer.isIssued(DJUCUserServiceImpl.accountId));

        // The pay reaches the djuc pay path, seen by its listener being set. The answer is an
        // error logged under TAG-MainActivity, and no OnPayComplate is sent.
        main.pay("g1", "gems", 600, 1, "60 gems", "ext");
        waitFor("pay answer", () -> ShadowLog.getLogsForTag("TAG-MainActivity").stream().anyMatch(l -> l.msg.equals("pay err")));
        assertNotNull(DJUCUserServiceImpl.getInstance().payBackListener); // the UC pay ran
        assertFalse(unityMethods().contains("OnPayComplate"));

        AdWorkerFactory.getInstance().logout(main, null);
        // Logout counts as done when getUid returns an empty string.
        waitFor("logout", () -> AdWorkerFactory.getInstance().getUid().isEmpty());

        // The key is changed on the shared AdSetting, so it applies to the very next login.
        AdFrameCore.getInstance().getAdSetting().setSignKey("WRONG_KEY"); // the login check refuses the form
        main.login();
        waitForUnity("OnLoginFaild");

        main.exit();
        // On this channel exit finishes the activity with no dialog button tapped.
        waitFor("UC exit", main::isFinishing);
    }

    @Test
    public void ngaAds() {
        MainActivity main = launchMain();
        // This channel supports video and reports its own fixed channel string.
        assertTrue(main.isSupportVideo());
        assertEquals("de820926e2552a7d607d96c37219992c", main.getChannel());

        main.showBanner("b1", 0, 320, 50, 30);
        waitForUnity("OnBannerShow");
        // The dp overload with position 0 gives the banner window bottom-centre gravity.
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, ((WindowManager.LayoutParams) bannerWindow(main).getLayoutParams()).gravity);
        tapText(bannerWindow(main), "AD");
        waitForUnity("OnBannerClick");
        main.hideBanner();
        waitForUnity("OnBannerClose");
        assertNull(bannerWindow(main));
        main.showBanner("b2", 0, 320, 50, 30);
        // The hide must still cancel a banner that is loading, so no window exists after 100 ms of
        // looper time.
        main.hideBanner(); // before the SDK reports it ready
        run(100);
        assertNull(bannerWindow(main));

        main.showInterstial("i1");
        waitForUnity("OnInterstialShow");
        Dialog ad = ShadowDialog.getLatestDialog();
        // Inside the interstitial dialog, the AD text gives a click and X closes and dismisses it.
        tapText(ad.getWindow().getDecorView(), "AD");
        waitForUnity("OnInterstialClick");
        tapText(ad.getWindow().getDecorView(), "X");
        waitForUnity("OnInterstialClose");
        assertFalse(ad.isShowing());

        main.showVideo("v1");
        waitForUnity("OnvideoShow");
        // Closing the video with X must produce both OnvideoReward and OnvideoClose.
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "X");
        waitForUnity("OnvideoReward");
        waitForUnity("OnvideoClose");
    }

    /** A product without a channel file gets the default channel's classes back. */
    @Test
    public void noChannelFileBindsTheDefaultChannel() {
        MainActivity main = launchMain();
        assertTrue(main.isSupportVideo());
        // A fresh AdSetting for a product with no channel file; attachBase rebinds
        // ChannelConfig.channel to djlinyou, and video support turns off with it.
        AdSetting s = new AdSetting();
        s.setProductId("OTHER_PRODUCT");
        s.setSignKey("K");
        s.setScreenOrientation(TypeScreenOrientation.LANDSCAPE);
        AdWorkerFactory.getInstance().attachBase(main, s);
        assertEquals("djlinyou", ChannelConfig.channel);
        assertFalse(main.isSupportVideo());
    }

    /** The channel hears MainActivity's destroy: the banner goes, and a relaunch still reaches the UC SDK. */
    @Test
    public void destroyRemovesBannerAndRelaunchWorks() {
        // The controller is kept so the activity can be driven through pause, stop and destroy.
        ActivityController<MainActivity> c = openController(launch().get(), MainActivity.class);
        c.get().showBanner("b1", 0, 320, 50, 30);
        waitForUnity("OnBannerShow");
        assertNotNull(bannerWindow(c.get()));
        c.pause().stop().destroy();
        // Destroy alone removes the banner window; hideBanner is never called.
        assertNull(bannerWindow(c.get()));

        // A fresh launch after the destroy must still initialise the channel SDK.
        MainActivity main = launchMain();
        main.init();
        waitForUnity("OnSDKInitComplate");
    }
}
