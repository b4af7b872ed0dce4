// Stand-in for every server the project calls (QAV bind, SMS sign-in, QAV log/config, React Native bundle and package, image upload), one in-process program.
package com.lantalio.servers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Listens on 127.0.0.1: http on 80, 8081 (React Native dev server) and 9088 (beta log server), https on 443
 * with the certificate of stubs/stub.p12. stubs/hosts maps the code's placeholder hosts here; requests are
 * told apart by path (and the image host by name).
 */
public final class StubServers {
    static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String OWNER = "com.lantalio.servers";
    private static final String KEYSTORE = "stubs/stub.p12";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Map<String, byte[]> stored = new HashMap<String, byte[]>();
    private static List<HttpServer> servers;

    private StubServers() {
    }

    /**
     * Starts the servers unless this copy of the class already runs them. A copy in another class loader
     * (another Robolectric sandbox) that holds the ports is stopped first, so the caller's state serves.
     */
    @SuppressWarnings("unchecked")
    public static synchronized void start() {
        Object running = System.getProperties().get(OWNER);
        if (running != null && running == servers) {
            return;
        }
        if (running != null) {
            for (HttpServer s : (List<HttpServer>) running) {
                s.stop(0);
            }
        }
        List<HttpServer> list = new ArrayList<HttpServer>();
        try {
            InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
            for (int port : new int[]{80, 8081, 9088}) {
                list.add(HttpServer.create(new InetSocketAddress(loopback, port), 0));
            }
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            list.add(https);
        } catch (Exception e) {
            for (HttpServer s : list) {
                s.stop(0);
            }
            System.getProperties().remove(OWNER);
            throw new IllegalStateException("The stand-in servers cannot start", e);
        }
        ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        for (HttpServer s : list) {
            s.createContext("/", StubServers::handle);
            s.setExecutor(pool);
            s.start();
        }
        servers = list;
        System.getProperties().put(OWNER, list);
    }

    public static synchronized void stop() {
        if (servers != null) {
            for (HttpServer s : servers) {
                s.stop(0);
            }
            if (System.getProperties().get(OWNER) == servers) {
                System.getProperties().remove(OWNER);
            }
            servers = null;
        }
    }

    /**
     * Forgets everything the servers were told or hold, as a restarted server would; the served folder stays.
     */
    public static void reset() {
        synchronized (stored) {
            stored.clear();
        }
        BindServer.reset();
        SignInServer.reset();
        LogServer.reset();
        ImageUploadServer.reset();
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(KEYSTORE);
        try {
            ks.load(in, PASSWORD);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, PASSWORD);
        SSLContext sc = SSLContext.getInstance("TLS", "SunJSSE");
        sc.init(kmf.getKeyManagers(), null, null);
        return sc;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            String target = ex.getRequestHeaders().getFirst("Pitcher-Url");
            if ("/pitcher-proxy".equals(path) && target != null) {
                path = URI.create(target).getPath();
            }
            boolean post = "POST".equals(ex.getRequestMethod());
            if (post && host(ex).endsWith("imagehost.example")) {
                ImageUploadServer.upload(ex);
            } else if (post && path.startsWith("/bind/")) {
                BindServer.handle(ex, path.substring("/bind/".length()));
            } else if (post && path.startsWith("/api/1.0/")) {
                SignInServer.handle(ex, path.substring("/api/1.0/".length()));
            } else if (path.startsWith("/api/log/")) {
                LogServer.handle(ex, path.substring("/api/log/".length()));
            } else if (post && "/qp/update".equals(path)) {
                PackageServer.update(ex);
            } else {
                byte[] data;
                synchronized (stored) {
                    data = stored.get(path);
                }
                if (data != null) {
                    reply(ex, 200, "image/jpeg", data);
                } else {
                    PackageServer.serveFile(ex, path);
                }
            }
        } catch (Exception e) {
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    static String host(HttpExchange ex) {
        String host = ex.getRequestURI().getHost();
        if (host == null) {
            host = ex.getRequestHeaders().getFirst("Host");
        }
        if (host == null) {
            return "";
        }
        int colon = host.lastIndexOf(':');
        return (colon > 0 ? host.substring(0, colon) : host).toLowerCase(Locale.US);
    }

    /**
     * The scheme and host the client used, e.g. "https://rn.bundles.example".
     */
    static String base(HttpExchange ex) {
        return (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host");
    }

    /**
     * Keeps an uploaded file so that GET on path serves it; answers its full URL.
     */
    static String store(HttpExchange ex, String path, byte[] data) {
        synchronized (stored) {
            stored.put(path, data);
        }
        return base(ex) + path;
    }

    static byte[] stored(String url) {
        synchronized (stored) {
            return stored.get(URI.create(url).getPath());
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> form(byte[] body) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : new String(body, UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    static JsonElement json(String text) {
        return text == null || text.isEmpty() ? null : JsonParser.parseString(text);
    }

    static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    static void replyJson(HttpExchange ex, int code, JsonElement body) throws IOException {
        reply(ex, code, "application/json; charset=utf-8", body.toString().getBytes(UTF_8));
    }

    /**
     * The QAV envelope {status, message, data}.
     */
    static void envelope(HttpExchange ex, int status, String message, JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.add("data", data);
        replyJson(ex, 200, o);
    }

    /**
     * One part of a multipart/form-data body.
     */
    static final class Part {
        String name;
        String filename;
        final Map<String, String> headers = new HashMap<String, String>();
        byte[] data;

        String text() {
            return new String(data, UTF_8);
        }
    }

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    static Map<String, Part> multipart(HttpExchange ex) throws IOException {
        Map<String, Part> parts = new HashMap<String, Part>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = read(ex.getRequestBody());
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = type.substring(at + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(UTF_8);
        byte[] blank = "\r\n\r\n".getBytes(UTF_8);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headerEnd = indexOf(body, blank, start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                break;
            }
            Part part = new Part();
            for (String line : new String(body, start, headerEnd - start, UTF_8).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    part.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }
            String disposition = part.headers.get("content-disposition");
            if (disposition != null) {
                Matcher m = NAME.matcher(disposition);
                part.name = m.find() ? m.group(1) : null;
                m = FILENAME.matcher(disposition);
                part.filename = m.find() ? m.group(1) : null;
            }
            part.data = Arrays.copyOfRange(body, headerEnd + blank.length, next - 2);
            if (part.name != null) {
                parts.put(part.name, part);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
