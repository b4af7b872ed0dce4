// Stand-in for the React Native bundle servers (release, beta, dev) and the offline-package (QP) server.
package com.lantalio.servers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the files of the folder it is handed by path, e.g. GET /packages/hotel_android/index.bundle or the
 * dev server's /index.bundle, honouring "Range: bytes=N-" (or N-M) so a download resumes. Offline packages
 * lie in qp/&lt;hybridId&gt;/&lt;version&gt;.qp; POST /qp/update with {hybridId, version} answers
 * {status:0, data:{hybridId, version, url, md5, size}} for the highest version above the one sent, else
 * {status:0, data:null}.
 */
public final class PackageServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static volatile File folder;

    private PackageServer() {
    }

    public static void setFolder(File folder) {
        PackageServer.folder = folder;
    }

    static void serveFile(HttpExchange ex, String path) throws IOException {
        File root = folder;
        File file = root == null ? null : new File(root, path);
        if (file == null || !file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
            StubServers.reply(ex, 404, "text/plain", ("not found: " + path).getBytes(StubServers.UTF_8));
            return;
        }
        long length = file.length();
        long from = 0;
        long to = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m != null && m.matches()) {
            from = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) {
                to = Math.min(to, Long.parseLong(m.group(2)));
            }
            if (from >= length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                StubServers.reply(ex, 416, "text/plain", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        String name = file.getName();
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".bundle") || name.endsWith(".js")
                ? "application/javascript; charset=utf-8" : "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long count = to - from + 1;
        ex.sendResponseHeaders(m != null && m.matches() ? 206 : 200, count == 0 ? -1 : count);
        InputStream in = new FileInputStream(file);
        try {
            OutputStream out = ex.getResponseBody();
            in.skip(from);
            byte[] buf = new byte[8192];
            int n;
            while (count > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, count))) > 0) {
                out.write(buf, 0, n);
                count -= n;
            }
        } finally {
            in.close();
        }
    }

    static void update(HttpExchange ex) throws Exception {
        JsonElement request = StubServers.json(new String(StubServers.read(ex.getRequestBody()), StubServers.UTF_8));
        String hybridId = request != null && request.isJsonObject() && request.getAsJsonObject().has("hybridId")
                ? request.getAsJsonObject().get("hybridId").getAsString() : null;
        if (hybridId == null) {
            StubServers.reply(ex, 400, "text/plain", "hybridId is required".getBytes(StubServers.UTF_8));
            return;
        }
        JsonElement v = request.getAsJsonObject().get("version");
        int version = v == null || v.isJsonNull() ? -1 : v.getAsInt();
        File root = folder;
        File[] files = root == null ? null : new File(root, "qp/" + hybridId).listFiles();
        File newest = null;
        int newestVersion = version;
        for (File f : files == null ? new File[0] : files) {
            String name = f.getName();
            if (name.matches("\\d+\\.qp") && Integer.parseInt(name.substring(0, name.length() - 3)) > newestVersion) {
                newest = f;
                newestVersion = Integer.parseInt(name.substring(0, name.length() - 3));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        if (newest != null) {
            JsonObject data = new JsonObject();
            data.addProperty("hybridId", hybridId);
            data.addProperty("version", newestVersion);
            data.addProperty("url", StubServers.base(ex) + "/qp/" + hybridId + "/" + newest.getName());
            data.addProperty("md5", md5(newest));
            data.addProperty("size", newest.length());
            o.add("data", data);
        } else {
            o.add("data", null);
        }
        StubServers.replyJson(ex, 200, o);
    }

    private static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            digest.update(StubServers.read(in));
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
