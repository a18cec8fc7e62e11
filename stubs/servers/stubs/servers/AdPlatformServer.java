// Stand-in for the ad platform server https://api.adplatform.example (the paths of com.bririrex.ad.core.AdApi).
package stubs.servers;

import com.bririrex.ad.ChannelConfig;
import com.bririrex.ad.util.CommonUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AdPlatformServer implements HttpHandler {

    /** Known games and their sign keys. */
    static final Map<String, String> SIGN_KEYS = Map.of("YOUR_PRODUCT_ID", "YOUR_SIGN_KEY");
    /** The form of every upload /log/djlog received (rows still encrypted), for tests. */
    public static final List<Map<String, String>> logs = new CopyOnWriteArrayList<>();

    private static final Map<String, String> platforms = new ConcurrentHashMap<>(); // code -> game
    private static final Map<String, String> uids = new ConcurrentHashMap<>(); // account -> uid
    private static final Map<String, String[]> orders = new ConcurrentHashMap<>(); // orderid -> uid, token, ts
    private static final Set<String> confirmed = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger seq = new AtomicInteger();
    private static final byte[] apk = makeApk();

    static class Refused extends Exception {
        final int errno;

        Refused(int errno, String msg) {
            super(msg);
            this.errno = errno;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/download/app.apk")) {
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.sendResponseHeaders(200, apk.length);
            ex.getResponseBody().write(apk);
            ex.close();
            return;
        }
        try {
            Map<String, String> f = StubHttp.form(ex);
            JSONObject out;
            if (path.equals("/api/platformKey")) out = platformKey(ex, f);
            else if (path.equals("/api/index")) out = index(f);
            else if (path.equals("/getorder/getDJOrder")) out = order(f);
            else if (path.equals("/getorder/verifyDJOrder")) out = verify(f);
            else if (path.equals("/log/djlog")) {
                need(f, "data");
                logs.add(Collections.unmodifiableMap(f));
                out = null;
            } else if (path.equals("/api/getVersion")) out = version(f);
            else if (path.matches("/CallBack/index/[^/]+/[^/]+")) out = null;
            else {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            StubHttp.answer(ex, 1000, "ok", out);
        } catch (Refused r) {
            StubHttp.answer(ex, r.errno, r.getMessage(), null);
        } catch (JSONException | NumberFormatException e) {
            StubHttp.answer(ex, 1002, "bad field", null);
        }
    }

    static String need(Map<String, String> f, String k) throws Refused {
        String v = f.get(k);
        if (v == null || v.isEmpty()) throw new Refused(1002, "missing " + k);
        return v;
    }

    private static String signKey(String game) throws Refused {
        String key = SIGN_KEYS.get(game);
        if (key == null) throw new Refused(1003, "unknown game");
        return key;
    }

    /** The "data" JSON of a form signed md5(data + sign key of its game). */
    static JSONObject signed(Map<String, String> f) throws Refused, JSONException {
        String data = need(f, "data");
        JSONObject json = new JSONObject(data);
        if (!StubHttp.md5(data + signKey(json.optString("game"))).equals(f.get("sign"))) throw new Refused(1001, "bad sign");
        return json;
    }

    private JSONObject platformKey(HttpExchange ex, Map<String, String> f) throws Refused, JSONException {
        JSONObject data = signed(f);
        String game = data.getString("game");
        String code = StubHttp.md5(game + data.getString("platform")).substring(0, 16);
        platforms.put(code, game);
        return new JSONObject().put("platform", code).put("ip", ex.getRemoteAddress().getAddress().getHostAddress());
    }

    private JSONObject index(Map<String, String> f) throws Refused, JSONException {
        JSONObject data = signed(f);
        if (!data.getString("game").equals(platforms.get(data.optString("platform")))) throw new Refused(1003, "unknown platform");
        JSONObject cp = new JSONObject(data.getString("channelParam"));
        String account = null;
        if (cp.has("token")) {
            account = AccountServer.accountForToken(cp.getString("token"));
            if (account != null) account = "account:" + account;
        } else if (UcLoginServer.isIssued(cp.optString("accountId"))) {
            account = "uc:" + cp.getString("accountId");
        }
        if (account == null) throw new Refused(1004, "login refused");
        return new JSONObject().put("uid", uids.computeIfAbsent(account, a -> "u" + seq.incrementAndGet()));
    }

    private JSONObject order(Map<String, String> f) throws Refused, JSONException {
        String game = need(f, "game"), key = signKey(game), uid = need(f, "uid"), cp = f.getOrDefault("channelParam", "");
        String sign = need(f, "platform") + game + need(f, "zone") + Integer.parseInt(need(f, "amount")) + uid + cp + need(f, "time") + key;
        if (!StubHttp.md5(sign).equals(f.get("sign"))) throw new Refused(1001, "bad sign");
        if (!uids.containsValue(uid)) throw new Refused(1004, "unknown uid");
        String orderid = "DJ" + System.currentTimeMillis() + seq.incrementAndGet();
        String token = StubHttp.md5(orderid + UUID.randomUUID());
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        orders.put(orderid, new String[]{uid, token, ts});
        return new JSONObject().put("orderid", orderid).put("token", token).put("ts", ts)
                .put("channelRet", new JSONObject().put("sign", StubHttp.md5(cp + orderid + key)).toString());
    }

    private JSONObject verify(Map<String, String> f) throws Refused, JSONException {
        String id = need(f, "orderId"), token = need(f, "token"), ts = String.valueOf(f.get("ts")), sign = f.get("sign");
        String[] o = orders.get(id);
        if (o == null || !o[0].equals(f.get("uid")) || !o[1].equals(token)) throw new Refused(1005, "unknown order");
        // Same expression as AdApi.verifyOrder; a null ts is sent in the form as "" but signed as "null".
        String key = CommonUtils.decodeChars(ChannelConfig.keyCodesB);
        if (!StubHttp.md5(token + id + ts + key).equals(sign)
                && !(ts.isEmpty() && StubHttp.md5(token + id + null + key).equals(sign))) throw new Refused(1001, "bad sign");
        if (confirmed.contains(id)) throw new Refused(1108, "order already confirmed");
        if (!StubServers.paid) throw new Refused(1006, "not paid");
        confirmed.add(id);
        return new JSONObject().put("orderid", id);
    }

    private JSONObject version(Map<String, String> f) throws Refused, JSONException {
        JSONObject data = signed(f);
        boolean update = StubServers.offerUpdate;
        JSONObject out = new JSONObject().put("toUpdate", update).put("versionCode", data.optString("versionCode"));
        if (update) {
            out.put("versionCode", String.valueOf(data.optInt("versionCode") + 1))
                    .put("downloadUrl", "https://api.adplatform.example/download/app.apk");
        }
        return out;
    }

    /**
     * The download is a zip with one entry of 4096 random bytes from a fixed seed, so it is the
     * same on every run. It has no AndroidManifest.xml, so Android could not install it as an app.
     */
    private static byte[] makeApk() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            byte[] payload = new byte[4096];
            new Random(1).nextBytes(payload);
            zip.putNextEntry(new ZipEntry("assets/update.bin"));
            zip.write(payload);
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bos.toByteArray();
    }
}
