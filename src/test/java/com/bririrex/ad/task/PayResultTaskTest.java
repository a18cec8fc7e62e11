package com.bririrex.ad.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.bririrex.ad.AdWorkerFactory;
import com.bririrex.ad.db.OrderDao;
import com.bririrex.ad.listener.IPayBackListener;
import com.bririrex.ad.model.AdResult;
import com.bririrex.ad.model2.OrderInfo2;
import com.bririrex.ad.service.UserManager;
import com.bririrex.ad.service.listener.IUserServiceListener;
import com.bririrex.ad.service.listener.impl.ly.DJLINYOUUserServiceImpl;
import com.gardatro.sdk.view.activity.GardaTroMainActivity;
import com.ly.unity.slm.AppTestBase;
import com.ly.unity.slm.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import stubs.servers.StubServers;

/** A channel without pay check; unconfirmed orders are stored and rechecked. */
public class PayResultTaskTest extends AppTestBase {

    /** Set: the platform has not heard of the next channel payment yet when it is checked. */
    static volatile boolean confirmLater;

    /** The default channel's user service, but without pay check, as such a channel is bound. */
    static IUserServiceListener noPayCheck() {
        IUserServiceListener ly = DJLINYOUUserServiceImpl.getInstance();
        return (IUserServiceListener) Proxy.newProxyInstance(IUserServiceListener.class.getClassLoader(),
                new Class<?>[]{IUserServiceListener.class}, (p, m, args) -> {
                    if (m.getName().equals("isSupportCheckPay")) {
                        return false;
                    }
                    if (m.getName().equals("payFixed")) {
                        IPayBackListener l = (IPayBackListener) args[2];
                        args[2] = (IPayBackListener) r -> {
                            if (confirmLater) {
                                confirmLater = false;
                                StubServers.paid = false;
                            }
                            l.onPay(r);
                        };
                    }
                    return m.invoke(ly, args);
                });
    }

    @After
    public void unpaid() {
        StubServers.paid = false;
    }

    static long payErrors() {
        return ShadowLog.getLogsForTag("TAG-MainActivity").stream().filter(l -> l.msg.equals("pay err")).count();
    }

    static void pay(MainActivity main) {
        main.pay("g1", "gems", 600, 1, "60 gems", "ext");
    }

    static AlertDialog unreportedDialog(MainActivity main) {
        pay(main);
        run(50);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("存在未上报订单，是否上报?", shadowOf(d).getMessage().toString());
        assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        return d;
    }

    @Test
    public void unconfirmedOrderIsStoredThenRecheckedFromTheDialog() throws Exception {
        MainActivity main = launchMain();
        UserManager.getInstance().setUserServiceListener(noPayCheck());
        main.init();
        waitForUnity("OnSDKInitComplate");
        main.login();
        tap(open(main, GardaTroMainActivity.class), "ly_fast_join_btn");
        waitForUnity("OnLoginComplate");
        String uid = AdWorkerFactory.getInstance().getUid();

        // paid at once: confirmed on the first check, nothing stored
        StubServers.paid = true;
        pay(main);
        waitForUnity("OnPayComplate");
        assertEquals(0, OrderDao.getInstance().countByUid(uid));

        // paid through the channel, unconfirmed after five checks: stored
        confirmLater = true;
        pay(main);
        waitFor("channel pay", () -> !confirmLater);
        run(50);
        Thread.sleep(16000); // the checks are 5 s apart
        waitFor("five checks", () -> payErrors() == 1);
        assertEquals(1, OrderDao.getInstance().countByUid(uid));

        // the next pay offers the stored order: declined, it stays
        unreportedDialog(main).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("declined", () -> payErrors() == 2);
        assertEquals(1, OrderDao.getInstance().countByUid(uid));

        // accepted once the platform confirms it: rechecked by uid and deleted
        UnityPlayer.messages.clear();
        StubServers.paid = true;
        OrderInfo2 stored = OrderDao.getInstance().queryByUid(uid);
        unreportedDialog(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForUnity("OnPayComplate");
        assertEquals(0, OrderDao.getInstance().countByUid(uid));

        // checked again once confirmed: 1108 ends the polling at once, reported as failed, not stored
        List<AdResult> results = new ArrayList<>();
        long start = System.currentTimeMillis();
        new PayResultTask(main, stored, (code, r) -> results.add(r)).execute();
        waitFor("1108", () -> !results.isEmpty());
        assertTrue(System.currentTimeMillis() - start < 5000);
        assertEquals(-991018, results.get(0).getCode());
        assertEquals(0, OrderDao.getInstance().countByUid(uid));
    }
}
