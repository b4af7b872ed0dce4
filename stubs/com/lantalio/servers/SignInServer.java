// Stand-in for the SMS sign-in server (api/1.0/*): issues a code for an id and exchanges it for a token.
package com.lantalio.servers;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Answers {status, status_id (0 = done), msg, data{token}}. A code is good for one sign-in; a token for seven days.
 */
public final class SignInServer {
    private static final long TOKEN_LIFE = 7L * 24 * 3600 * 1000;
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String> codes = new HashMap<String, String>();
    private static final Map<String, Token> tokens = new HashMap<String, Token>();

    private SignInServer() {
    }

    private static final class Token {
        final String user;
        final long expires = System.currentTimeMillis() + TOKEN_LIFE;

        Token(String user) {
            this.user = user;
        }
    }

    /**
     * The code last sent by SMS to this id and not yet used, or null.
     */
    public static synchronized String codeSentTo(String rtxId) {
        return codes.get(rtxId);
    }

    /**
     * The id a live token was issued to, or null.
     */
    static synchronized String userOf(String token) {
        Token t = tokens.get(token);
        return t == null || t.expires < System.currentTimeMillis() ? null : t.user;
    }

    static synchronized void reset() {
        codes.clear();
        tokens.clear();
    }

    static void handle(HttpExchange ex, String op) throws IOException {
        Map<String, String> form = StubServers.form(StubServers.read(ex.getRequestBody()));
        String rtxId = form.get("rtx_id");
        synchronized (SignInServer.class) {
            if ("verify_code".equals(op)) {
                if (rtxId == null || rtxId.trim().isEmpty()) {
                    answer(ex, 1, "rtx_id is empty", null);
                } else {
                    codes.put(rtxId, String.format(Locale.US, "%06d", random.nextInt(1000000)));
                    answer(ex, 0, "verify code sent", null);
                }
            } else if ("token".equals(op)) {
                String code = form.get("verify_code");
                if (rtxId == null || code == null || !code.equals(codes.get(rtxId))) {
                    answer(ex, 2, "wrong verify code", null);
                } else {
                    codes.remove(rtxId);
                    String token = UUID.randomUUID().toString().replace("-", "");
                    tokens.put(token, new Token(rtxId));
                    answer(ex, 0, "ok", token);
                }
            } else {
                StubServers.reply(ex, 404, "text/plain", new byte[0]);
            }
        }
    }

    private static void answer(HttpExchange ex, int statusId, String msg, String token) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("status", statusId == 0 ? "ok" : "fail");
        o.addProperty("status_id", statusId);
        o.addProperty("msg", msg);
        if (token != null) {
            JsonObject data = new JsonObject();
            data.addProperty("token", token);
            o.add("data", data);
        }
        StubServers.replyJson(ex, 200, o);
    }
}
