// Stand-in for the QAV log/config server (api/log/logConfig, api/log/androidUeLog) that the logging SDK uploads to.
package com.lantalio.servers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * logConfig answers {status:0, data:{log:{min, maxUp}}}; androidUeLog takes a multipart upload of a part c
 * (the client's ids as JSON, pid required) and a part ue (the log file, gzip when its X-ClientEncoding says
 * so) and keeps it, decompressed.
 */
public final class LogServer {
    private static final int MIN = 10;
    private static final int MAX_UP = 5;
    private static final List<Upload> uploads = new ArrayList<Upload>();
    private static int min = MIN;
    private static int maxUp = MAX_UP;

    private LogServer() {
    }

    public static final class Upload {
        public final JsonObject c;
        public final String log;
        /** Whether it came over https. */
        public final boolean secure;

        Upload(JsonObject c, String log, boolean secure) {
            this.c = c;
            this.log = log;
            this.secure = secure;
        }
    }

    /**
     * The limits logConfig hands out: the count of records before an upload, and the most files per round.
     */
    public static synchronized void setLimits(int min, int maxUp) {
        LogServer.min = min;
        LogServer.maxUp = maxUp;
    }

    /**
     * The uploads received so far, oldest first.
     */
    public static synchronized List<Upload> uploads() {
        return new ArrayList<Upload>(uploads);
    }

    static synchronized void reset() {
        uploads.clear();
        min = MIN;
        maxUp = MAX_UP;
    }

    static void handle(HttpExchange ex, String op) throws IOException {
        if ("logConfig".equals(op)) {
            StubServers.read(ex.getRequestBody());
            JsonObject log = new JsonObject();
            JsonObject data = new JsonObject();
            synchronized (LogServer.class) {
                log.addProperty("min", min);
                log.addProperty("maxUp", maxUp);
            }
            data.add("log", log);
            JsonObject o = new JsonObject();
            o.addProperty("status", 0);
            o.add("data", data);
            StubServers.replyJson(ex, 200, o);
        } else if ("androidUeLog".equals(op)) {
            Map<String, StubServers.Part> parts = StubServers.multipart(ex);
            StubServers.Part c = parts.get("c");
            StubServers.Part ue = parts.get("ue");
            JsonElement ids = c == null ? null : StubServers.json(c.text());
            if (ids == null || !ids.isJsonObject() || !ids.getAsJsonObject().has("pid") || ue == null) {
                StubServers.reply(ex, 400, "text/plain", "c with pid and ue are required".getBytes(StubServers.UTF_8));
                return;
            }
            byte[] log = ue.data;
            if ("gzip".equalsIgnoreCase(ue.headers.get("x-clientencoding"))) {
                log = StubServers.read(new GZIPInputStream(new ByteArrayInputStream(log)));
            }
            synchronized (LogServer.class) {
                uploads.add(new Upload(ids.getAsJsonObject(), new String(log, StubServers.UTF_8), ex instanceof HttpsExchange));
            }
            StubServers.reply(ex, 200, "application/json; charset=utf-8", "{\"status\":0}".getBytes(StubServers.UTF_8));
        } else {
            StubServers.reply(ex, 404, "text/plain", new byte[0]);
        }
    }
}
