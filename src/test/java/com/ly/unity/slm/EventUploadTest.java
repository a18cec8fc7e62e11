/*
 * Checks event upload end to end. Launching MainActivity and logging 23 interstitial shows gives
 * 25 rows. A first upload to a local server answering 500 keeps them; a later upload to the
 * regular URL deletes the 20 it sent. The failing server is swapped in through the static
 * AdApi.logUrl and restored in finally. The payload is then rebuilt from the 20 rows read before
 * upload.
 */
package com.ly.unity.slm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bririrex.ad.core.AdApi;
import com.bririrex.ad.db.LogDao;
import com.bririrex.ad.log.EventLogger;
import com.bririrex.ad.model2.CacheRecord;
import com.bririrex.ad.service.EventUploader;
import com.bririrex.ad.util.CommonUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.servers.AdPlatformServer;

/** Ad events and activations become rows; the timer uploads 20, deletes them on success only. */
public class EventUploadTest extends AppTestBase {

    @Test
    public void rowsUploadEncryptedTwentyAtATimeAndStayOnFailure() throws Exception {
        CountDownLatch refused = new CountDownLatch(1);
        // Port 0 lets the OS choose a free port; the latch releases on the first refused request.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
            refused.countDown();
        });
        failing.start();
        List<CacheRecord> newest;
        String logUrl = AdApi.logUrl;
        AdApi.logUrl = "http://127.0.0.1:" + failing.getAddress().getPort() + "/log/djlog";
        try {
            launchMain(); // one activation row from each activity; the timer's first run is 5 s later
            for (int i = 0; i < 23; i++) {
                EventLogger.getInstance().logInterstitialShow("src" + i);
            }
            // 2 activation rows plus 23 events gives 25.
            waitFor("25 rows", () -> LogDao.getInstance().getCount() == 25);
            // Read before any successful upload; the expected payload is built from these rows.
            newest = LogDao.getInstance().queryLogs(20);
            assertTrue("failed upload", refused.await(15, TimeUnit.SECONDS));
        } finally {
            AdApi.logUrl = logUrl;
            failing.stop(0);
        }
        // Started again after the URL is restored, so this upload reaches AdPlatformServer.
        EventUploader.getInstance().startUploadTimer();
        waitFor("upload", () -> !AdPlatformServer.logs.isEmpty());
        // 25 rows minus the 20 uploaded leaves 5.
        waitFor("uploaded rows deleted", () -> LogDao.getInstance().getCount() == 5);
        JSONArray sent = new JSONArray();
        for (CacheRecord r : newest) {
            sent.put(r.getInfo());
        }
        Map<String, String> form = AdPlatformServer.logs.get(0);
        // The expected data is the JSON array of the rows' info strings, encrypted with the key
        // the form itself carries.
        assertEquals(CommonUtils.encrypt(sent.toString(), form.get("")), form.get("data"));
    }
}
