// Stand-in for the UC channel's login check https://login.example/Api/userInfo (DJUCUserServiceImpl.onLoginSucc).
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Derives accountId from the first 16 hex digits of sid's MD5 and records it, so isIssued shows
 * whether an id came from here.
 */
public class UcLoginServer implements HttpHandler {

    private static final Set<String> issued = ConcurrentHashMap.newKeySet();

    public static boolean isIssued(String accountId) {
        return accountId != null && issued.contains(accountId);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/Api/userInfo")) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        try {
            JSONObject data = AdPlatformServer.signed(StubHttp.form(ex));
            String sid = new JSONObject(data.getString("channelParam")).optString("sid");
            if (sid.isEmpty()) throw new AdPlatformServer.Refused(1002, "missing sid");
            String accountId = StubHttp.md5(sid).substring(0, 16);
            issued.add(accountId);
            StubHttp.answer(ex, 1000, "ok", new JSONObject().put("accountId", accountId));
        } catch (AdPlatformServer.Refused r) {
            StubHttp.answer(ex, r.errno, r.getMessage(), null);
        } catch (JSONException e) {
            StubHttp.answer(ex, 1002, "bad field", null);
        }
    }
}
