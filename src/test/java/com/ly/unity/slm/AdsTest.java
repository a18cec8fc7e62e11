/*
 * Drives MainActivity's banner, interstitial, video, channel and exit calls under Robolectric on
 * the default channel. Each test checks three things: the callbacks recorded in
 * UnityPlayer.messages, the AD_LOG rows from LogDao, and the views or dialogs left behind. Each
 * test launches through the splash with launchMain, calls the Unity-facing method, then advances
 * the main looper through waitFor or waitForUnity until the expected callback name appears. Where
 * AdWorkerFactory debug is turned off, that comes after the success checks, so only the later
 * requests take the failure path.
 */
package com.ly.unity.slm;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bririrex.ad.AdWorkerFactory;
import com.bririrex.ad.db.LogDao;
import com.bririrex.ad.model2.CacheRecord;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Ads, video, channel and exit on the default channel (debug build: placeholder ads). */
public class AdsTest extends AppTestBase {

    /** The placeholder banner over MainActivity's content, or null. */
    static FrameLayout banner(MainActivity main) {
        // Takes the last child of android.R.id.content as the banner and gives null when the frame
        // is empty; the cast assumes that last child is a FrameLayout.
        ViewGroup content = main.findViewById(android.R.id.content);
        return content.getChildCount() == 0 ? null : (FrameLayout) content.getChildAt(content.getChildCount() - 1);
    }

    /** Waits for an AD_LOG row holding all the parts. */
    static void logged(String... parts) {
        // Polls the rows from queryLogs(50) until one row's info contains every part as a
        // substring; a null list counts as not logged yet.
        waitFor("row " + asList(parts), () -> {
            List<CacheRecord> rows = LogDao.getInstance().queryLogs(50);
            return rows != null && rows.stream().anyMatch(r -> asList(parts).stream().allMatch(r.getInfo()::contains));
        });
    }

    @Test
    public void bannerShowsTapsClosesAndIsRecorded() {
        MainActivity main = launchMain();
        // The four numbers after the source come back unchanged as the banner's leftMargin,
        // topMargin, width and height.
        main.showBanner("b1", 10, 20, 300, 60, 30);
        waitForUnity("OnBannerShow");
        FrameLayout banner = banner(main);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(asList(10, 20, 300, 60), asList(lp.leftMargin, lp.topMargin, lp.width, lp.height));
        banner.performClick();
        waitForUnity("OnBannerClick");
        // Closing removes the banner view from the content frame, so banner(main) then returns
        // null.
        banner.getChildAt(0).performClick(); // its close image
        waitForUnity("OnBannerClose");
        assertNull(banner(main));
        // Show, click and close each need their own row with adType=2, the banner's geometry and
        // its src; the surrounding ampersands stop a part from matching inside a longer value.
        for (String func : new String[]{"djAdShow", "djAdClick", "djAdClose"}) {
            logged("func=" + func + "&", "&adType=2&", "&x=10&y=20&width=300&height=60&src=b1");
        }

        main.showBanner("b2", 0, 0, 300, 60, 30);
        // Showing and hiding are checked after a fixed 100 ms of looper time, since no callback is
        // awaited here.
        run(100);
        assertNotNull(banner(main));
        main.hideBanner();
        run(100);
        assertNull(banner(main));

        // With debug off the request fails. Clearing messages first makes the missing OnBannerShow
        // refer to b3 alone.
        AdWorkerFactory.getInstance().setDebug(false);
        UnityPlayer.messages.clear();
        main.showBanner("b3", 0, 0, 300, 60, 30);
        waitForUnity("OnBannerFaild");
        assertNull(banner(main));
        assertFalse(unityMethods().contains("OnBannerShow"));
    }

    /** dp overload on a 1280x720 px screen at density 2: centred, top (3) or bottom, -1 when unset. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-xhdpi")
    public void dpBannerIsPlacedByPosition() {
        MainActivity main = launchMain();
        // At density 2 on 1280x720 px, position 0 with 320x50 dp gives width 640 and height 100
        // px, x = (1280-640)/2 = 320 and y = 720-100 = 620. Position 3 keeps x 320 but sets y to
        // 0. Position 1 with 0x0 leaves both margins at 0 and width and height at -1.
        int[][] cases = {
                // position, width, height -> x, y, w, h
                {0, 320, 50, 320, 620, 640, 100},
                {3, 320, 50, 320, 0, 640, 100},
                {1, 0, 0, 0, 0, -1, -1},
        };
        for (int[] c : cases) {
            main.showBanner("b", c[0], c[1], c[2], 30);
            run(100);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) banner(main).getLayoutParams();
            assertEquals(asList(c[3], c[4], c[5], c[6]), asList(lp.leftMargin, lp.topMargin, lp.width, lp.height));
            // Each showBanner replaces the earlier banner, so the content frame holds exactly one
            // child after every case.
            assertEquals(1, ((ViewGroup) main.findViewById(android.R.id.content)).getChildCount());
        }
    }

    @Test
    public void interstitialShowsTapsAndCloses() {
        MainActivity main = launchMain();
        main.showInterstial("i1");
        waitForUnity("OnInterstialShow");
        // The interstitial is a Dialog; the ad view is found by its fixed id 100000, and the close
        // image is the second child of the ad view's parent.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View ad = dialog.findViewById(100000);
        ad.performClick();
        waitForUnity("OnInterstialClick");
        ((ViewGroup) ad.getParent()).getChildAt(1).performClick(); // its close image
        waitForUnity("OnInterstialClose");
        assertFalse(dialog.isShowing());
        // Only the close row is checked, matched by adType=3 and the src.
        logged("func=djAdClose&", "&adType=3&", "&src=i1");

        AdWorkerFactory.getInstance().setDebug(false);
        main.showInterstial("i2");
        waitForUnity("OnInterstialFaild");
        // With debug off no new dialog is built, so the latest dialog is still the first
        // interstitial.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void videoFailsAndChannelIsMd5OfItsName() {
        MainActivity main = launchMain();
        // The default channel has no video: isSupportVideo is false, and showVideo answers
        // OnvideoFaild.
        assertFalse(main.isSupportVideo());
        // getChannel returns a fixed 32-hex-digit string for this channel.
        assertEquals("5411f63384586d4db456667ba1d65ecd", main.getChannel());
        main.showVideo("v1");
        waitForUnity("OnvideoFaild");
    }

    @Test
    public void exitAsksFirst() {
        MainActivity main = launchMain();
        // exit only opens a confirmation; the negative button dismisses it and the activity keeps
        // running.
        main.exit();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(50);
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());

        // A full Back press, key down then key up, raises the same confirmation dialog.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        run(50);
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertFalse(main.isFinishing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(50);
        assertFalse(main.isFinishing());

        // onBackPressed followed by the positive button is the only path here that finishes the
        // activity.
        main.onBackPressed();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(50);
        assertTrue(main.isFinishing());
    }
}
