/*
 * Part of the local replacement server (stubs/server), the stand-in for the app's servers.
 * A plain stand-in for WeChat's sign-in server (no real WeChat): {@code GET /sns/oauth2/access_token} trades an
 * authorization code (each code once) for an access_token and the openid of the WeChat account behind the code,
 * and {@code GET /sns/userinfo} gives that account's profile. Answers and error objects have WeChat's shape
 * ({"errcode":..,"errmsg":..}). Every new code stands for a new WeChat account of this server.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class WeChatHandler implements HttpHandler {

    static final String PREFIX = "/sns/";
    private static final long TOKEN_SECONDS = 7200;

    private static final class Account {
        String openid, unionid, nickname, headimgurl;
        int sex;
    }

    private static final class Grant {
        Account account;
        long expiresAt;
    }

    private final LocalServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> codesUsed = new HashMap<>();
    private final Map<String, Grant> tokens = new HashMap<>();
    private final List<Account> accounts = new ArrayList<>();

    WeChatHandler(LocalServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = Http.query(ex);
        Map<String, Object> reply;
        synchronized (this) {
            if ("/sns/oauth2/access_token".equals(path)) {
                reply = accessToken(q, Http.base(ex));
            } else if ("/sns/userinfo".equals(path)) {
                reply = userInfo(q);
            } else {
                reply = error(40066, "invalid url");
            }
        }
        server.log("GET " + path + " -> " + (reply.containsKey("errcode") ? "errcode " + reply.get("errcode") : "ok"));
        Http.json(ex, 200, reply);
    }

    private Map<String, Object> accessToken(Map<String, String> q, String base) {
        String appid = q.get("appid");
        String secret = q.get("secret");
        String code = q.get("code");
        // Any non-empty appid and secret pass here, unlike WeChat's endpoint, which checks both
        // against a registered app and answers with an error for ones it does not know.
        if (appid == null || appid.isEmpty()) {
            return error(41002, "appid missing");
        }
        if (secret == null || secret.isEmpty()) {
            return error(41004, "appsecret missing");
        }
        if (!"authorization_code".equals(q.get("grant_type"))) {
            return error(40002, "invalid grant_type");
        }
        if (code == null || code.isEmpty() || "null".equals(code)) {
            return error(41008, "missing code");
        }
        // Any code this server has not yet seen is accepted and creates a new account, unlike
        // WeChat, which accepts only codes it issued itself to that app.
        if (codesUsed.containsKey(code)) {
            return error(40163, "code been used");
        }
        Account a = new Account();
        a.openid = "o" + hex(14);
        a.unionid = "u" + hex(14);
        a.nickname = "微信用户" + (accounts.size() + 1);
        a.sex = accounts.size() % 2 == 0 ? 1 : 2;
        a.headimgurl = base + "/img/wx/" + a.openid + ".png";
        accounts.add(a);
        codesUsed.put(code, a);
        Grant g = new Grant();
        g.account = a;
        g.expiresAt = System.currentTimeMillis() + TOKEN_SECONDS * 1000;
        String token = hex(24);
        tokens.put(token, g);
        // The refresh_token is not stored anywhere, so it cannot be redeemed here: a request to
        // /sns/oauth2/refresh_token falls through to the 40066 "invalid url" branch. WeChat
        // instead trades a refresh_token for a new access_token.
        return Json.obj("access_token", token, "expires_in", TOKEN_SECONDS, "refresh_token", hex(24),
                "openid", a.openid, "scope", "snsapi_userinfo", "unionid", a.unionid);
    }

    private Map<String, Object> userInfo(Map<String, String> q) {
        Grant g = tokens.get(q.get("access_token"));
        if (g == null || g.expiresAt < System.currentTimeMillis()) {
            return error(40001, "invalid credential, access_token is invalid or not latest");
        }
        if (!g.account.openid.equals(q.get("openid"))) {
            return error(40003, "invalid openid");
        }
        Account a = g.account;
        return Json.obj("openid", a.openid, "nickname", a.nickname, "sex", a.sex, "language", "zh_CN",
                "city", "", "province", "", "country", "CN", "headimgurl", a.headimgurl,
                "privilege", new ArrayList<String>(), "unionid", a.unionid);
    }

    private static Map<String, Object> error(int code, String msg) {
        return Json.obj("errcode", code, "errmsg", msg);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x & 0xff));
        }
        return s.toString();
    }
}
