/*
 * Robolectric tests for the app's start. Each test builds the launcher's SplashActivity, drives
 * the main looper for set amounts of time, and checks which activity the splash starts and which
 * rows LogDao has stored. Debug mode is set on AdWorkerFactory at the start of each test. In debug
 * mode the splash shows an ad with a skip countdown. Without debug, the test checks the channel
 * values and the activation row instead. With no active network, no ad is added and MainActivity
 * follows after about three seconds. Tests that reach MainActivity then call leave, so the
 * finished splash goes through pause, stop and destroy.
 */
package com.ly.unity.slm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririrex.ad.AdApplication;
import com.bririrex.ad.AdWorkerFactory;
import com.bririrex.ad.ChannelConfig;
import com.bririrex.ad.db.LogDao;
import com.bririrex.ad.model2.CacheRecord;
import com.bririrex.ad.service.listener.impl.ChannelApplication;
import com.bririrex.ad.service.listener.impl.SGLog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.List;

/** The launcher leads to MainActivity with the framework started. */
public class LaunchTest extends AppTestBase {

    @Test
    public void launcherOpensMainWithFrameworkStarted() {
        AdWorkerFactory.getInstance().setDebug(false);
        ActivityController<SplashActivity> c = launch();
        MainActivity main = open(c.get(), MainActivity.class);
        leave(c);
        assertTrue(main.getWindow() != null);
        assertEquals("djlinyou", ChannelConfig.channel);
        assertEquals("1", ChannelConfig.version);
        // The part is empty, so any stored row whose info starts with this activation prefix ends
        // the wait.
        waitFor("activation row", () -> logged("func=logActive&game=YOUR_PRODUCT_ID&platform=djlinyou&", ""));
    }

    @Test
    public void debugSplashCountsDownThenOpensMain() {
        AdWorkerFactory.getInstance().setDebug(true);
        ActivityController<SplashActivity> c = launch();
        // The ad is the first child of ly_content. Its second child holds the countdown label, and
        // clicking that child skips the ad (see the next test).
        ViewGroup ad = (ViewGroup) ((ViewGroup) view(c.get(), "ly_content")).getChildAt(0);
        assertEquals(Color.RED, ((ColorDrawable) ad.getBackground()).getColor());
        TextView count = (TextView) ((ViewGroup) ad.getChildAt(1)).getChildAt(0);
        // Worked numbers: the label starts at 5 and reads 3 after 2000 ms, one step per second. At
        // 5000 ms nothing has been started yet. At 6100 ms the label reads 0 and MainActivity can
        // be opened, so the close falls between 5000 and 6100 ms.
        assertEquals("跳过 5", count.getText().toString());
        run(2000);
        assertEquals("跳过 3", count.getText().toString());
        run(3000);
        assertNull(shadowOf(c.get()).peekNextStartedActivity());
        run(1100);
        assertEquals("跳过 0", count.getText().toString());
        open(c.get(), MainActivity.class);
        leave(c);
        // Both the show row and the close row must carry adType=1, which marks them as splash
        // rows.
        waitFor("splash show and close rows", () -> logged("func=djAdShow&", "&adType=1&") && logged("func=djAdClose&", "&adType=1&"));
    }

    @Test
    public void debugSplashSkipOpensMain() {
        AdWorkerFactory.getInstance().setDebug(true);
        ActivityController<SplashActivity> c = launch();
        ViewGroup ad = (ViewGroup) ((ViewGroup) view(c.get(), "ly_content")).getChildAt(0);
        // Clicks the second child of the ad, the box that holds the countdown label.
        ad.getChildAt(1).performClick();
        assertTrue(c.get().isFinishing()); // at once, not at the countdown's end
        open(c.get(), MainActivity.class);
        leave(c);
        waitFor("splash close row", () -> logged("func=djAdClose&", "&adType=1&"));
    }

    @Test
    public void debugSplashTapClicksClosesAndOpensOverlaySettings() {
        AdWorkerFactory.getInstance().setDebug(true);
        ActivityController<SplashActivity> c = launch();
        ((ViewGroup) view(c.get(), "ly_content")).getChildAt(0).performClick();
        // Main is started first, then the overlay settings (Robolectric lists the latest first).
        ShadowActivity.IntentForResult settings = shadowOf(c.get()).getNextStartedActivityForResult();
        // A tap on the ad body asks for the draw-over-other-apps setting for this package, with
        // request code 100.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals("package:com.ly.unity.slm", settings.intent.getDataString());
        assertEquals(100, settings.requestCode);
        // The settings start is also at the head of Robolectric's plain started-activity list.
        // Taking it off here leaves the MainActivity start for open.
        assertSame(settings.intent, shadowOf(c.get()).getNextStartedActivity());
        open(c.get(), MainActivity.class);
        leave(c);
        waitFor("splash click row", () -> logged("func=djAdClick&", "&adType=1&"));
    }

    @Test
    public void withoutNetworkMainOpensAfterThreeSeconds() {
        AdWorkerFactory.getInstance().setDebug(true);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the splash treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<SplashActivity> c = launch();
        // Offline, no ad view is added to ly_content.
        assertEquals(0, ((ViewGroup) view(c.get(), "ly_content")).getChildCount());
        // Worked numbers: at 2900 ms nothing is started. At 3100 ms MainActivity has been started
        // and the splash is finishing, so the delay falls between those two points.
        run(2900);
        assertNull(shadowOf(c.get()).peekNextStartedActivity());
        run(200);
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(c.get().isFinishing());
        leave(c);
    }

    @Test
    public void applicationForwardsHooksToChannelApplication() throws Exception {
        AdApplication app = (AdApplication) RuntimeEnvironment.getApplication();
        // listener is a private field of AdApplication, so it is read by reflection. The cast on
        // the next line fails if it holds anything but a ChannelApplication.
        Field f = AdApplication.class.getDeclaredField("listener");
        f.setAccessible(true);
        ChannelApplication channel = (ChannelApplication) f.get(app);
        // Both must be the same object, which means the channel application was given the
        // application's own base context.
        assertSame(app.getBaseContext(), channel.getBaseContext());
        assertTrue(SGLog.isDebug);
    }

    /** Android pauses and destroys the finished splash. */
    private static void leave(ActivityController<SplashActivity> c) {
        c.pause().stop().destroy();
    }

    /**
     * True when any row that queryLogs(50) returns has info that starts with prefix and contains
     * part. A null list counts as no match.
     */
    private static boolean logged(String prefix, String part) {
        List<CacheRecord> rows = LogDao.getInstance().queryLogs(50);
        for (int i = 0; rows != null && i < rows.size(); i++) {
            String info = rows.get(i).getInfo();
            if (info.startsWith(prefix) && info.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
