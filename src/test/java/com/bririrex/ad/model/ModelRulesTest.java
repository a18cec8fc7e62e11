/*
 * Plain JUnit tests of model fallbacks. AdResult messages fall back to "error(code:N)", and
 * jsonFormat mirrors status and message into a nested "info" object. BannerSize replaces the 0 and
 * -1 used here with 360×54, and PayInfo fills in its count and description.
 */
package com.bririrex.ad.model;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

/** Fallback rules of the result, banner size and pay models. */
public class ModelRulesTest {

    @Test
    public void resultMessagesFallBack() throws Exception {
        AdResult r = new AdResult(7);
        assertEquals("error(code:7)", r.getMsg());
        assertEquals("error(code:7)", r.getMsgLocal());
        // With a code alone, getMsg is "" while getMsgLocal still falls back to the code text.
        r.setCodeMsg(8);
        assertEquals("", r.getMsg());
        assertEquals("error(code:8)", r.getMsgLocal());
        r.setCodeMsg(9, "m");
        assertEquals("m", r.getMsgLocal());
        r.setCodeMsg(9, "m", "l");
        assertEquals("l", r.getMsgLocal());
        // A null message with an empty local text makes getMsg fall back as well.
        r.setCodeMsg(9, null, "");
        assertEquals("error(code:9)", r.getMsg());

        JSONObject j = new JSONObject(AdResult.jsonFormat(5, null, "loc"));
        assertEquals(5, j.getInt("status"));
        assertEquals("error(code:5)", j.getString("message"));
        assertEquals("loc", j.getString("lang"));
        assertEquals(5, j.getJSONObject("info").getInt("status"));
        assertEquals("error(code:5)", j.getJSONObject("info").getString("message"));
    }

    @Test
    public void bannerSizeAndPayInfoDefaults() {
        BannerSize size = new BannerSize(0, -1);
        assertEquals(360, size.getWidth());
        assertEquals(54, size.getHeight());
        assertEquals(320, new BannerSize(320, 50).getWidth());

        // A count of 0 becomes 1, and an empty description is built as "name × count". It follows
        // later count changes until setDesc replaces it.
        PayInfo pay = new PayInfo("g1", "Gold", 600, 0, "", null);
        assertEquals(1, pay.getCount());
        assertEquals("Gold × 1", pay.getDesc());
        pay.setCount(3);
        assertEquals("Gold × 3", pay.getDesc());
        pay.setDesc("d");
        assertEquals("d", pay.getDesc());
    }
}
