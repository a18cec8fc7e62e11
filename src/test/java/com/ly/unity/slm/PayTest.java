/*
 * Checks the game's pay flow through MainActivity. After init completes, the first pay leads to
 * the GardaTroMainActivity screen, where the quick-join button logs in. A pay while
 * StubServers.paid is false must log "pay err" and send no OnPayComplate to Unity; once paid is
 * set, OnPayComplate arrives. The @After resets paid, so no later test sees a paid answer.
 */
package com.ly.unity.slm;

import static org.junit.Assert.assertFalse;

import com.gardatro.sdk.view.activity.GardaTroMainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import stubs.servers.StubServers;

/** The game's pay logs in first; the platform order goes to the channel pay; only a paid answer reaches the game. */
public class PayTest extends AppTestBase {

    @After
    public void unpaid() {
        StubServers.paid = false;
    }

    static boolean logged(String msg) {
        // Matches whole messages exactly, and only those logged under the TAG-MainActivity tag.
        return ShadowLog.getLogsForTag("TAG-MainActivity").stream().anyMatch(l -> l.msg.equals(msg));
    }

    @Test
    public void payLogsInFirstThenUnpaidSendsNothingAndPaidCompletes() {
        MainActivity main = launchMain();
        main.init();
        waitForUnity("OnSDKInitComplate");
        main.pay("g1", "gems", 600, 1, "60 gems", "ext");
        GardaTroMainActivity ga = open(main, GardaTroMainActivity.class);
        tap(ga, "ly_fast_join_btn");
        waitForUnity("OnLoginComplate");

        // This pay comes after login, so it should reach the platform order and return unpaid.
        main.pay("g1", "gems", 600, 1, "60 gems", "ext");
        waitFor("pay answer", () -> logged("pay err"));
        assertFalse(unityMethods().contains("OnPayComplate"));

        StubServers.paid = true;
        main.pay("g1", "gems", 600, 1, "60 gems", "ext");
        waitForUnity("OnPayComplate");
    }
}
