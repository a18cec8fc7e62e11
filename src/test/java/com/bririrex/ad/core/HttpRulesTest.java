/*
 * Robolectric tests of the HTTP layer. Failures come back as HttpResponse objects whose status and
 * JSON body both carry a code, and do not throw. encodePostBody writes multipart form text, and
 * ApiResponse and SafeResponse turn non-JSON bodies into code -990001. StubServers.start() is
 * called before any request is made.
 */
package com.bririrex.ad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.bririrex.ad.model.HttpResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

import stubs.servers.StubServers;

/** Rules of the HTTP layer: error codes, form layout, answer parsing. */
@RunWith(RobolectricTestRunner.class)
public class HttpRulesTest {

    @Test
    public void failuresBecomeCodedJsonBodies() throws Exception {
        StubServers.start();
        HttpClient client = new HttpClient();
        // An unknown host gives -990003, both as the status and inside the body.
        HttpResponse r = client.postForm("http://unknown.example/x", new Bundle());
        assertEquals(-990003, r.status);
        assertEquals(-990003, new JSONObject(r.bodyString()).getInt("status"));

        // An HTTP error status is passed through, and it appears at the top of the body and again
        // under "info".
        r = client.postForm("https://api.adplatform.example/no/such/path", new Bundle());
        assertEquals(404, r.status);
        JSONObject j = new JSONObject(r.bodyString());
        assertEquals(404, j.getInt("status"));
        assertEquals(404, j.getJSONObject("info").getInt("status"));

        // This socket accepts no reply traffic, so the request hangs until HTTP_TIME_OUT, lowered
        // to 1, expires with -990006. The finally block restores 20 so later requests get the
        // normal limit.
        try (ServerSocket mute = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            HttpClient.HTTP_TIME_OUT = 1;
            r = client.postForm("http://127.0.0.1:" + mute.getLocalPort() + "/", new Bundle());
        } finally {
            HttpClient.HTTP_TIME_OUT = 20;
        }
        assertEquals(-990006, r.status);
        assertEquals(-990006, new JSONObject(r.bodyString()).getInt("status"));
    }

    @Test
    public void formBodyLayout() {
        Bundle b = new Bundle();
        b.putString("a", "1");
        b.putInt("b", 2);
        // A null string value still writes its part, with an empty body line.
        b.putString("c", null);
        String part = "Content-Disposition: form-data; name=\"";
        // Each entry is "--X", the disposition line, a blank line, the value and CRLF; the body
        // closes with "--X--".
        assertEquals("--X\r\n" + part + "a\"\r\n\r\n1\r\n--X\r\n" + part + "b\"\r\n\r\n2\r\n--X\r\n"
                + part + "c\"\r\n\r\n\r\n--X--\r\n", HttpClient.encodePostBody(b, "X", ""));
        // A null bundle gives an empty string, with not even a closing boundary.
        assertEquals("", HttpClient.encodePostBody(null, "X", ""));

        Bundle inner = new Bundle();
        inner.putString("k", "v");
        Bundle outer = new Bundle();
        outer.putBundle("o", inner);
        // Nested bundle keys are flattened as outer[inner].
        assertEquals("--X\r\n" + part + "o[k]\"\r\n\r\nv\r\n--X--\r\n", HttpClient.encodePostBody(outer, "X", ""));
    }

    @Test
    public void badBodiesReadAsMinus990001() throws Exception {
        // A non-JSON body reads as -990001 and is not OK; its local message falls back to
        // "error(code:-990001)".
        ApiResponse bad = new ApiResponse().parse("<html>");
        assertEquals(-990001, bad.getCode());
        assertFalse(bad.isOK());
        assertEquals("error(code:-990001)", bad.getMsgLocal());
        // errno 1000 counts as OK; getString reads from "data" and returns "" for a missing key.
        ApiResponse ok = new ApiResponse().parse("{\"errno\":1000,\"errmsg\":\"ok\",\"data\":{\"k\":\"v\"}}");
        assertTrue(ok.isOK());
        assertEquals("v", ok.getString("k"));
        assertEquals("", ok.getString("none"));

        // SafeResponse keeps the HTTP status 502 but rewrites the body as a -990001 error, with
        // the raw text under _original_data_.
        SafeResponse safe = new SafeResponse(new HttpResponse(502, null, "<html>".getBytes()));
        JSONObject j = new JSONObject(safe.bodyString());
        assertEquals(502, safe.status);
        assertEquals(-990001, j.getInt("status"));
        assertEquals("error(code:-990001)", j.getString("lang"));
        assertEquals("<html>", j.getString("_original_data_"));
        String json = "{\"errno\":1000}";
        // A body that parses as JSON is passed through unchanged.
        assertEquals(json, new SafeResponse(new HttpResponse(200, null, json.getBytes())).bodyString());
    }
}
