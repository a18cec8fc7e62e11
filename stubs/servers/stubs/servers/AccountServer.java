// Stand-in for the account SDK's server https://api.account.example/sdk/<call> (the calls of
// com.gardatro.sdk.engine.GardaTroCore): accounts, guest accounts and tokens in memory, the SMS
// gateway (a code is printed on the output) and billing (unpaid unless StubServers.paid).
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

import org.json.JSONObject;

public class AccountServer implements HttpHandler {

    private static class Account {
        String id, uname, pwd = "", mobile = "", cid = "", codePhone = ""; // pwd is md5; codePhone: last code sent with this login
        int trial, flag;
    }

    private static class Refused extends Exception {
        final int errno;

        Refused(int errno, String msg) {
            super(msg);
            this.errno = errno;
        }
    }

    private static final List<Account> accounts = new ArrayList<>();
    private static final Map<String, Account> tokens = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>(); // phone + "/" + type -> code
    private static final Map<String, String> lastCodes = new HashMap<>(); // phone -> last code
    private static final Random random = new Random();

    /** The last verification code texted to the phone, or null. */
    public static synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /** The account id behind a live token, or null. */
    public static synchronized String accountForToken(String token) {
        Account a = tokens.get(token);
        return a == null ? null : a.id;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> f = StubHttp.form(ex);
        JSONObject out;
        try {
            synchronized (AccountServer.class) {
                out = serve(ex.getRequestURI().getPath(), f);
            }
        } catch (Refused r) {
            StubHttp.answer(ex, r.errno, r.getMessage(), null);
            return;
        }
        StubHttp.answer(ex, 1000, "ok", out);
    }

    private static JSONObject serve(String path, Map<String, String> f) throws Refused {
        // sign = md5(values ordered by field name, without sign, + sign key of the game)
        TreeMap<String, String> fields = new TreeMap<>(f);
        String sign = fields.remove("sign"), key = AdPlatformServer.SIGN_KEYS.get(f.get("gameId"));
        check(key != null && StubHttp.md5(String.join("", fields.values()) + key).equals(sign), 1001, "签名错误");
        String token = f.getOrDefault("token", ""), phone = f.getOrDefault("phone", ""), uname = f.getOrDefault("uname", "");
        String pwd = f.getOrDefault("pwd", ""), code = f.get("code");
        Account me = tokens.get(token), a;
        switch (path) {
            case "/sdk/rules":
                return new JSONObject(Map.of("pwdTip", "密码为6-16位字符", "pwdLenMin", 6, "pwdLenMax", 16,
                        "unameTip", "用户名为1-16位字符", "unameLenMax", 16));
            case "/sdk/info":
                check(me != null, 1002, "登录已失效，请重新登录");
                return user(me, token);
            case "/sdk/trial":
                String cid = f.getOrDefault("cid", "");
                a = cid.isEmpty() ? null : find(x -> x.cid.equals(cid));
                if (a == null) {
                    String name;
                    do {
                        name = "guest" + (100000 + random.nextInt(900000));
                    } while (named(name) != null);
                    a = add(name, "");
                    a.trial = 1;
                    a.cid = UUID.randomUUID().toString().replace("-", "");
                }
                return user(a, login(a));
            case "/sdk/register":
                checkName(uname, null);
                a = add(uname, pwd);
                return user(a, login(a));
            case "/sdk/login":
                a = named(uname);
                check(a != null && a.pwd.equals(pwd), 1005, "用户名或密码错误");
                return user(a, login(a));
            case "/sdk/sendCode":
                check(phone.matches("1\\d{10}"), 1003, "手机号格式不正确");
                String sent = String.format("%06d", random.nextInt(1000000));
                codes.put(phone + "/" + f.get("type"), sent);
                lastCodes.put(phone, sent);
                if (me != null) me.codePhone = phone;
                System.out.println("SMS to " + phone + ": verification code " + sent);
                return null;
            case "/sdk/bindPhone":
                check(me != null, 1002, "登录已失效，请重新登录");
                checkFree(phone);
                useCode(phone, 1, code);
                me.mobile = phone;
                me.flag = 1;
                me.trial = 0;
                return null;
            case "/sdk/bindGuest":
                check(me != null, 1002, "登录已失效，请重新登录");
                check(me.trial == 1, 1003, "不是游客账号");
                checkName(uname, me);
                checkFree(me.codePhone);
                useCode(me.codePhone, 1, code);
                me.uname = uname;
                me.pwd = pwd;
                me.mobile = me.codePhone;
                me.trial = 0;
                me.flag = 1;
                return null;
            case "/sdk/unbindPhone":
                check(me != null, 1002, "登录已失效，请重新登录");
                check(!phone.isEmpty() && phone.equals(me.mobile), 1007, "不是本账号绑定的手机号");
                useCode(phone, 3, code);
                me.mobile = "";
                me.flag = 0;
                return null;
            case "/sdk/resetPwd":
                a = phone.isEmpty() ? null : find(x -> x.mobile.equals(phone));
                check(a != null, 1007, "该手机号未绑定账号");
                useCode(phone, 2, code);
                a.pwd = pwd;
                return null;
            case "/sdk/logout":
                check(tokens.remove(token) != null, 1002, "登录已失效，请重新登录");
                return null;
            case "/sdk/pay":
                check(me != null, 1002, "登录已失效，请重新登录");
                check(StubServers.paid, 2001, "订单未支付");
                return new JSONObject(Map.of("orderId", f.getOrDefault("orderId", "")));
            default:
                throw new Refused(404, "no such call");
        }
    }

    private static void check(boolean ok, int errno, String msg) throws Refused {
        if (!ok) throw new Refused(errno, msg);
    }

    // a name for a new account (or for self when renaming)
    private static void checkName(String uname, Account self) throws Refused {
        check(!uname.isEmpty() && uname.length() <= 16, 1003, "用户名为1-16位字符");
        Account owner = named(uname);
        check(owner == null || owner == self, 1004, "用户名已被注册");
    }

    private static void checkFree(String phone) throws Refused {
        check(phone.matches("1\\d{10}"), 1003, "手机号格式不正确");
        check(find(x -> x.mobile.equals(phone)) == null, 1007, "该手机号已绑定账号");
    }

    private static void useCode(String phone, int type, String code) throws Refused {
        check(code != null && code.equals(codes.get(phone + "/" + type)), 1006, "验证码错误");
        codes.remove(phone + "/" + type);
    }

    private static Account find(Predicate<Account> p) {
        for (Account a : accounts) if (p.test(a)) return a;
        return null;
    }

    private static Account named(String uname) {
        return find(x -> x.uname.equals(uname));
    }

    private static Account add(String uname, String pwd) {
        Account a = new Account();
        a.id = String.valueOf(10001 + accounts.size());
        a.uname = uname;
        a.pwd = pwd;
        accounts.add(a);
        return a;
    }

    private static String login(Account a) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, a);
        return token;
    }

    private static JSONObject user(Account a, String token) {
        return new JSONObject(Map.of("token", token, "uname", a.uname, "mobile", a.mobile,
                "isTrial", a.trial, "flag", a.flag, "cid", a.cid));
    }
}
