/*
 * Robolectric tests that fix three framework rules. The first is how ReportTask turns a parameter
 * map into one URL-encoded event row stored by LogDao. The second is how LogDao limits queries and
 * handles deletes. The third is that attachBase rejects an incomplete AdSetting and leaves global
 * state unchanged. The @Before method loads a fixed setting, uid and channel config into the
 * AdFrameCore singleton and the ChannelConfig statics, which the row and the rejection checks
 * read.
 */
package com.bririrex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bririrex.ad.core.AdFrameCore;
import com.bririrex.ad.db.LogDao;
import com.bririrex.ad.model.AdSetting;
import com.bririrex.ad.model.TypeScreenOrientation;
import com.bririrex.ad.model2.CacheRecord;
import com.bririrex.ad.task.ReportTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/** Rules of the event rows (ReportTask, LogDao) and of attachBase's argument check. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest {

    /**
     * This same instance is loaded into the core, so the last test can assertSame against it.
     */
    private final AdSetting setting = new AdSetting();

    @Before
    public void core() {
        setting.setProductId("P1");
        setting.setSignKey("K1");
        setting.setScreenOrientation(TypeScreenOrientation.LANDSCAPE);
        AdFrameCore.getInstance().setContext(RuntimeEnvironment.getApplication());
        AdFrameCore.getInstance().setAdSetting(setting);
        AdFrameCore.getInstance().setUid("u1");
        ChannelConfig.productId = "P1";
        ChannelConfig.channel = "djlinyou";
    }

    /**
     * queryLogs returns the newest row first, so a limit of 1 reads the row just written.
     */
    private static String newestRow() {
        return LogDao.getInstance().queryLogs(1).get(0).getInfo();
    }

    @Test
    public void reportRowIsQueryStringWithFuncFirst() {
        // Insertion order is kept, yet "func" still comes first in the row, followed by the fixed
        // device fields and then the remaining params in map order.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("a", "x y&z中");
        params.put("func", "f");
        params.put("uid", "me");
        // A null value is written as the literal "null", and an empty value as "e=" with nothing
        // after it.
        params.put("n", null);
        params.put("e", "");
        new ReportTask(params).run();
        String row = newestRow();
        List<String> keys = new ArrayList<>();
        for (String kv : row.split("&")) {
            keys.add(kv.substring(0, kv.indexOf('=')));
        }
        assertEquals(Arrays.asList("func", "game", "platform", "adChannel", "adChannelId", "adChannelChildId", "uid",
                "deviceId", "imei", "macAddress", "deviceModel", "osVersion", "sdkVersion", "gameVersion", "wifiSsid",
                "wifiBssid", "bundleId", "orientation", "ip", "a", "n", "e"), keys);
        assertTrue(row, row.startsWith("func=f&game=P1&platform=djlinyou&adChannel=0&adChannelId=0&adChannelChildId=0&uid=me&"));
        assertTrue(row, row.contains("&bundleId=com.ly.unity.slm&orientation=1&ip="));
        // Spaces encode as "+", "&" as %26, and the non-ASCII character as its percent-escaped
        // UTF-8 bytes.
        assertTrue(row, row.endsWith("&a=x+y%26z%E4%B8%AD&n=null&e="));
        // The caller's map still holds "func" afterwards.
        assertTrue(params.containsKey("func"));

        // An empty map still writes a row, with func=null first.
        new ReportTask(new LinkedHashMap<>()).run();
        assertTrue(newestRow().startsWith("func=null&game=P1&"));
    }

    @Test
    public void logQueriesClampAndDeletesAreAllOrNothing() {
        // Rows persist across tests, so counts are measured from this base.
        int base = LogDao.getInstance().getCount();
        for (int i = 0; i < 55; i++) {
            LogDao.getInstance().insertLog("r" + i);
        }
        List<CacheRecord> rows = LogDao.getInstance().queryLogs(80);
        // A limit of 80 is clamped to 50, and the newest insert, r54, comes first.
        assertEquals(50, rows.size());
        assertEquals("r54", rows.get(0).getInfo());
        // A zero or negative limit gives null, not an empty list.
        assertNull(LogDao.getInstance().queryLogs(0));
        assertNull(LogDao.getInstance().queryLogs(-1));

        // A list that contains a null deletes nothing at all, so the count stays at base + 55.
        LogDao.getInstance().deleteLogs(Arrays.asList(rows.get(0), rows.get(1), null));
        assertEquals(base + 55, LogDao.getInstance().getCount());
        LogDao.getInstance().deleteLogs(rows.subList(0, 2));
        assertEquals(base + 53, LogDao.getInstance().getCount());
        // After r54 and r53 are deleted, r52 is the newest row.
        assertEquals("r52", newestRow());
    }

    @Test
    public void attachBaseRejectsMissingIdOrKeyUntouched() {
        AdSetting noId = new AdSetting();
        noId.setSignKey("K");
        AdSetting noKey = new AdSetting();
        noKey.setProductId("P2");
        // A null setting, a missing product id and a missing sign key must each throw
        // IllegalArgumentException.
        for (AdSetting bad : new AdSetting[]{null, noId, noKey}) {
            try {
                AdWorkerFactory.getInstance().attachBase(null, bad);
                fail("accepted " + bad);
            } catch (IllegalArgumentException expected) {
            }
        }
        // The rejected calls leave ChannelConfig and the core's setting exactly as @Before set
        // them.
        assertEquals("P1", ChannelConfig.productId);
        assertEquals("djlinyou", ChannelConfig.channel);
        assertSame(setting, AdFrameCore.getInstance().getAdSetting());
    }
}
