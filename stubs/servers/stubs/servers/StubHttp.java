// Stand-in helpers shared by the stand-in servers: request forms, JSON answers, md5.
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses request bodies into a flat string map (multipart, url-encoded, or top-level JSON fields,
 * else empty). It writes every reply as HTTP 200 JSON with errno, errmsg and data, so failures
 * show only in errno.
 */
public class StubHttp {

    /** Multipart as HttpClient.encodePostBody writes it, url-encoded (OkHttp FormBody) or a JSON object. */
    static Map<String, String> form(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> form = new HashMap<>();
        int b = type.indexOf("boundary=");
        if (type.startsWith("multipart/form-data") && b >= 0) {
            for (String part : ("\r\n" + body).split("\r\n--" + Pattern.quote(type.substring(b + 9)), -1)) {
                int head = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (head < 0 || name < 0 || name > head) continue;
                form.put(part.substring(name + 6, part.lastIndexOf('"', head)), part.substring(head + 4));
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        } else if (body.trim().startsWith("{")) {
            try {
                JSONObject json = new JSONObject(body);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String k = it.next();
                    form.put(k, json.optString(k));
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        return form;
    }

    static void answer(HttpExchange ex, int errno, String errmsg, JSONObject data) throws IOException {
        byte[] out;
        try {
            out = new JSONObject().put("errno", errno).put("errmsg", errmsg)
                    .put("data", data == null ? new JSONObject() : data).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
