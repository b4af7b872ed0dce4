// Stand-in for the image upload server (*.imagehost.example) of the React Native image uploader module.
package com.lantalio.servers;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A multipart POST to any path: the part with a file name is stored and served at the URL answered in
 * {status:0, data:{url, size}}; the other parts are kept as fields.
 */
public final class ImageUploadServer {
    private static final List<Upload> uploads = new ArrayList<Upload>();

    private ImageUploadServer() {
    }

    public static final class Upload {
        public final String url;
        public final byte[] data;
        public final Map<String, String> fields;

        Upload(String url, byte[] data, Map<String, String> fields) {
            this.url = url;
            this.data = data;
            this.fields = fields;
        }
    }

    /**
     * The uploads received so far, oldest first.
     */
    public static synchronized List<Upload> uploads() {
        return new ArrayList<Upload>(uploads);
    }

    static synchronized void reset() {
        uploads.clear();
    }

    static void upload(HttpExchange ex) throws IOException {
        StubServers.Part file = null;
        Map<String, String> fields = new HashMap<String, String>();
        for (StubServers.Part part : StubServers.multipart(ex).values()) {
            if (part.filename != null) {
                file = part;
            } else {
                fields.put(part.name, part.text());
            }
        }
        if (file == null || file.data.length == 0) {
            StubServers.reply(ex, 400, "text/plain", "no file".getBytes(StubServers.UTF_8));
            return;
        }
        JsonObject data = new JsonObject();
        synchronized (ImageUploadServer.class) {
            String url = StubServers.store(ex, "/images/" + (uploads.size() + 1) + "/" + file.filename, file.data);
            uploads.add(new Upload(url, file.data, fields));
            data.addProperty("url", url);
            data.addProperty("size", file.data.length);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.add("data", data);
        StubServers.replyJson(ex, 200, o);
    }
}
