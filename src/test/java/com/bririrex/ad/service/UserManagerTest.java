/*
 * Robolectric test of the two login phases. With a wrong sign key, init fails, and the later login
 * reports OnLoginFaild without resolving a channel or starting any screen. With the right key,
 * init and the first phase pass. Re-attaching the wrong key before the platform login then makes
 * that login fail too.
 */
package com.bririrex.ad.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.bririrex.ad.AdWorkerFactory;
import com.bririrex.ad.core.AdFrameCore;
import com.bririrex.ad.model.AdSetting;
import com.bririrex.ad.model.TypeScreenOrientation;
import com.gardatro.sdk.view.activity.GardaTroMainActivity;
import com.ly.unity.slm.AppTestBase;
import com.ly.unity.slm.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

/** Login phases: platform key refused or platform login refused → OnLoginFaild. */
public class UserManagerTest extends AppTestBase {

    /**
     * Re-attaches the factory with a landscape setting using the placeholder product id and the
     * given key.
     */
    static void attach(MainActivity main, String signKey) {
        AdSetting s = new AdSetting();
        s.setProductId("YOUR_PRODUCT_ID");
        s.setSignKey(signKey);
        s.setScreenOrientation(TypeScreenOrientation.LANDSCAPE);
        AdWorkerFactory.getInstance().attachBase(main, s);
    }

    @Test
    public void serverRefusalsStopInitAndLogin() {
        MainActivity main = launchMain();
        attach(main, "WRONG_KEY");
        main.init();
        waitForUnity("OnSDKInitFaild");
        main.login();
        waitForUnity("OnLoginFaild");
        assertNull(AdFrameCore.getInstance().getEnAdChannel());
        // No activity was started, so the failed login never reached the account screens.
        assertNull(shadowOf(main).peekNextStartedActivity());
        // Recorded Unity messages are cleared, so the second half sees only its own.
        UnityPlayer.messages.clear();

        attach(main, "YOUR_SIGN_KEY");
        main.init();
        waitForUnity("OnSDKInitComplate");
        main.login();
        GardaTroMainActivity ga = open(main, GardaTroMainActivity.class);
        attach(main, "WRONG_KEY"); // the platform login is signed with it
        tap(ga, "ly_fast_join_btn");
        waitForUnity("OnLoginFaild");
        assertFalse(UserManager.getInstance().isLogin);
        assertFalse(unityMethods().contains("OnLoginComplate"));
        assertNotNull(AdFrameCore.getInstance().getEnAdChannel()); // phase 1 passed
    }
}
