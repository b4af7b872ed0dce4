// Stand-in for the QAV bind server (bind/*): binds, pictures, pv/uv figures, heat and the update record.
package com.lantalio.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every call but bind/updateInfo must carry in c a token the sign-in server issued to c.loginId: none is
 * refused with 1002, an unknown or expired one with 1001. A key is known once it has figures or a saved
 * bind; an unknown key answers flag -1.
 */
public final class BindServer {
    private static final Map<String, JsonObject> binds = new LinkedHashMap<String, JsonObject>();
    private static final Map<String, String> actionIds = new HashMap<String, String>();
    private static final Map<String, Series> figures = new HashMap<String, Series>();
    private static final Map<String, Series> recentFigures = new HashMap<String, Series>();
    private static JsonObject update;
    private static int pictures;

    private BindServer() {
    }

    private static final class Series {
        final String[] labels;
        final int[] pv;
        final int[] uv;

        Series(String[] labels, int[] pv, int[] uv) {
            this.labels = labels;
            this.pv = pv;
            this.uv = uv;
        }
    }

    /**
     * The daily pv/uv of a key (a view id or a page id), as the server's log job would count them. Their
     * totals are the key's heat figures.
     */
    public static synchronized void setFigures(String key, String[] labels, int[] pv, int[] uv) {
        figures.put(key, new Series(labels, pv, uv));
    }

    /**
     * The recent (e.g. hourly) pv/uv of a key.
     */
    public static synchronized void setRecentFigures(String key, String[] labels, int[] pv, int[] uv) {
        recentFigures.put(key, new Series(labels, pv, uv));
    }

    /**
     * The release that bind/updateInfo offers to clients of that package with a lower version code.
     */
    public static synchronized void publishUpdate(String packageName, int versionCode, String version, String url,
                                                  String updateMsg, boolean forceUpdate) {
        update = new JsonObject();
        update.addProperty("packageName", packageName);
        update.addProperty("versionCode", versionCode);
        update.addProperty("version", version);
        update.addProperty("url", url);
        update.addProperty("updateMsg", updateMsg);
        update.addProperty("forceUpdate", forceUpdate);
    }

    /**
     * The bind last saved (bind/bind, bind/bindPic) for exactly these keys, whatever its match options; null if none.
     */
    public static synchronized JsonObject savedBind(String... keys) {
        JsonObject found = null;
        for (JsonObject bind : binds.values()) {
            if (strings(bind.get("keys")).equals(Arrays.asList(keys))) {
                found = bind;
            }
        }
        return found == null ? null : found.deepCopy();
    }

    /**
     * The bytes of a picture bind/upload stored, by the URL it answered.
     */
    public static byte[] picture(String url) {
        return StubServers.stored(url);
    }

    static synchronized void reset() {
        binds.clear();
        actionIds.clear();
        figures.clear();
        recentFigures.clear();
        update = null;
    }

    static void handle(HttpExchange ex, String op) throws IOException {
        JsonObject c;
        JsonElement b = null;
        StubServers.Part file = null;
        if ("upload".equals(op)) {
            Map<String, StubServers.Part> parts = StubServers.multipart(ex);
            StubServers.Part cPart = parts.get("c");
            c = object(cPart == null ? null : StubServers.json(URLDecoder.decode(cPart.text(), "UTF-8")));
            file = parts.get("file");
        } else {
            Map<String, String> form = StubServers.form(StubServers.read(ex.getRequestBody()));
            c = object(StubServers.json(form.get("c")));
            b = StubServers.json(form.get("b"));
        }
        if (!"updateInfo".equals(op)) {
            String token = str(c, "token");
            if (token == null || token.isEmpty()) {
                StubServers.envelope(ex, 1002, "not signed in", null);
                return;
            }
            String user = SignInServer.userOf(token);
            if (user == null || !user.equals(str(c, "loginId"))) {
                StubServers.envelope(ex, 1001, "token invalid or expired", null);
                return;
            }
        }
        synchronized (BindServer.class) {
            if ("info".equals(op)) {
                JsonArray out = new JsonArray();
                for (JsonElement key : object(b).getAsJsonArray("keys")) {
                    out.add(bindInfo(key.getAsJsonObject()));
                }
                JsonObject data = new JsonObject();
                data.add("binds", out);
                StubServers.envelope(ex, 0, "ok", data);
            } else if ("bind".equals(op) || "bindPic".equals(op)) {
                for (JsonElement e : object(b).getAsJsonArray("binds")) {
                    JsonObject bind = e.getAsJsonObject();
                    String match = matchKey(bind);
                    JsonObject saved = binds.get(match);
                    if ("bindPic".equals(op) && saved != null) {
                        saved.add("picUrl", bind.get("picUrl"));
                    } else {
                        binds.put(match, bind.deepCopy());
                    }
                }
                StubServers.envelope(ex, 0, "ok", null);
            } else if ("upload".equals(op)) {
                if (file == null || file.data.length == 0) {
                    StubServers.envelope(ex, 400, "file is missing", null);
                    return;
                }
                JsonObject data = new JsonObject();
                data.addProperty("url", StubServers.store(ex, "/bind/pic/" + (++pictures) + ".jpg", file.data));
                data.addProperty("fileSize", file.data.length);
                StubServers.envelope(ex, 0, "ok", data);
            } else if ("heatMap".equals(op)) {
                StubServers.envelope(ex, 0, "ok", heatMap(object(b)));
            } else if ("updateInfo".equals(op)) {
                StubServers.envelope(ex, 0, "ok", updateInfo(object(b)));
            } else {
                StubServers.envelope(ex, 404, "no such call: bind/" + op, null);
            }
        }
    }

    private static JsonObject bindInfo(JsonObject query) {
        List<String> keys = strings(query.get("keys"));
        String match = matchKey(query);
        JsonObject saved = binds.get(match);
        boolean known = saved != null;
        for (String key : keys) {
            known |= figures.containsKey(key) || recentFigures.containsKey(key);
        }
        JsonObject out = new JsonObject();
        for (String field : new String[]{"keys", "mKeyIndex", "mKeyText", "keyIndex", "keyTexts", "descKeyTexts", "manualPoint"}) {
            out.add(field, query.get(field));
        }
        out.addProperty("flag", !known ? -1 : saved != null && saved.has("flag") ? saved.get("flag").getAsInt() : 0);
        out.addProperty("isFavorite", saved != null && saved.has("isFavorite") && saved.get("isFavorite").getAsBoolean());
        out.addProperty("showFavorite", known);
        out.addProperty("needUploadPic", known && (saved == null || isEmpty(str(saved, "picUrl"))));
        for (String field : new String[]{"section", "title", "remark"}) {
            String value = saved == null ? null : str(saved, field);
            out.addProperty(field, value == null ? "" : value);
        }
        if (known) {
            if (!actionIds.containsKey(match)) {
                actionIds.put(match, String.valueOf(actionIds.size() + 1));
            }
            out.addProperty("actionId", actionIds.get(match));
        }
        series(out, figures, keys, "label", "pv", "uv");
        series(out, recentFigures, keys, "recentLabel", "recentPv", "recentUv");
        return out;
    }

    /**
     * The labels of the first key that has figures, and the pv/uv of all the keys added up.
     */
    private static void series(JsonObject out, Map<String, Series> from, List<String> keys, String label, String pv, String uv) {
        String[] labels = new String[0];
        int[] pvs = new int[0];
        int[] uvs = new int[0];
        for (String key : keys) {
            Series s = from.get(key);
            if (s == null) {
                continue;
            }
            if (labels.length == 0) {
                labels = s.labels;
                pvs = new int[labels.length];
                uvs = new int[labels.length];
            }
            for (int i = 0; i < labels.length; i++) {
                pvs[i] += i < s.pv.length ? s.pv[i] : 0;
                uvs[i] += i < s.uv.length ? s.uv[i] : 0;
            }
        }
        JsonArray l = new JsonArray();
        JsonArray p = new JsonArray();
        JsonArray u = new JsonArray();
        for (int i = 0; i < labels.length; i++) {
            l.add(labels[i]);
            p.add(pvs[i]);
            u.add(uvs[i]);
        }
        out.add(label, l);
        out.add(pv, p);
        out.add(uv, u);
    }

    /**
     * Each item's pv and uv are its key's totals; its heat is its share of the totals of all items of its page.
     */
    private static JsonObject heatMap(JsonObject request) {
        JsonArray heats = new JsonArray();
        for (JsonElement e : request.getAsJsonArray("pageKeys")) {
            JsonObject pageKey = e.getAsJsonObject();
            List<JsonObject> items = new ArrayList<JsonObject>();
            long pvSum = 0;
            long uvSum = 0;
            for (JsonElement i : pageKey.getAsJsonArray("items")) {
                JsonObject item = i.getAsJsonObject();
                Series s = figures.get(str(item, "key"));
                JsonObject out = new JsonObject();
                out.add("key", item.get("key"));
                out.add("pos", item.get("pos"));
                out.add("text", item.get("text"));
                out.addProperty("pv", s == null ? 0 : sum(s.pv));
                out.addProperty("uv", s == null ? 0 : sum(s.uv));
                pvSum += out.get("pv").getAsInt();
                uvSum += out.get("uv").getAsInt();
                items.add(out);
            }
            JsonArray outItems = new JsonArray();
            for (JsonObject item : items) {
                item.addProperty("pvHeat", pvSum == 0 ? 0d : item.get("pv").getAsInt() / (double) pvSum);
                item.addProperty("uvHeat", uvSum == 0 ? 0d : item.get("uv").getAsInt() / (double) uvSum);
                outItems.add(item);
            }
            JsonObject heat = new JsonObject();
            heat.add("pageKey", pageKey.get("key"));
            heat.add("items", outItems);
            heats.add(heat);
        }
        JsonObject data = new JsonObject();
        data.add("heats", heats);
        return data;
    }

    private static JsonObject updateInfo(JsonObject request) {
        JsonObject data = new JsonObject();
        String packageName = str(request, "packageName");
        int version;
        try {
            version = Integer.parseInt(str(request, "version"));
        } catch (NumberFormatException e) {
            version = -1;
        }
        boolean offered = update != null && str(update, "packageName").equals(packageName)
                && update.get("versionCode").getAsInt() > version;
        data.addProperty("packageName", packageName);
        data.addProperty("needUpdate", offered);
        if (offered) {
            for (String field : new String[]{"version", "url", "updateMsg", "forceUpdate"}) {
                data.add(field, update.get(field));
            }
        }
        return data;
    }

    /**
     * A bind is told apart by its keys and the match options that are on.
     */
    private static String matchKey(JsonObject bind) {
        StringBuilder sb = new StringBuilder();
        sb.append(strings(bind.get("keys"))).append('|');
        if (bool(bind, "mKeyIndex")) {
            sb.append(str(bind, "keyIndex"));
        }
        sb.append('|');
        if (bool(bind, "mKeyText")) {
            sb.append(strings(bind.get("keyTexts")));
        }
        return sb.append('|').append(bool(bind, "manualPoint")).toString();
    }

    private static int sum(int[] values) {
        int s = 0;
        for (int v : values) {
            s += v;
        }
        return s;
    }

    private static JsonObject object(JsonElement e) {
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static List<String> strings(JsonElement e) {
        List<String> list = new ArrayList<String>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                list.add(item.isJsonNull() ? null : item.getAsString());
            }
        }
        return list;
    }
}
