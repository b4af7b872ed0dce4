// Stand-in for the in-house HTTP library qunar.lego.utils (not served): a synchronous multipart POST,
// handed to OkHttp. With a proxy URL the request goes there, naming its URL in the Pitcher-Url header.
package qunar.lego.utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Pitcher {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private final ArrayList<FormPart> formParts;
    private final HttpHeader header;
    private String proxyUrl;

    public Pitcher(Context context, String url, ArrayList<FormPart> formParts, HttpHeader header) {
        this.url = url;
        this.formParts = formParts;
        this.header = header;
    }

    public void setProxyUrl(String proxyUrl) {
        this.proxyUrl = proxyUrl;
    }

    public PitcherResponse request() {
        PitcherResponse response = new PitcherResponse();
        Request.Builder builder = new Request.Builder();
        if (proxyUrl != null) {
            builder.url(proxyUrl).addHeader("Pitcher-Url", url);
        } else {
            builder.url(url);
        }
        for (Map.Entry<String, String> h : header.headers.entrySet()) {
            builder.addHeader(h.getKey(), h.getValue());
        }
        if (formParts == null || formParts.isEmpty()) {
            builder.post(RequestBody.create(null, new byte[0]));
        } else {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (FormPart part : formParts) {
                Headers.Builder headers = new Headers.Builder();
                RequestBody partBody;
                if (part.filePath != null) {
                    File file = new File(part.filePath);
                    headers.add("Content-Disposition", "form-data; name=\"" + part.name + "\"; filename=\"" + file.getName() + "\"");
                    partBody = RequestBody.create(MediaType.parse(part.contentType), file);
                } else {
                    headers.add("Content-Disposition", "form-data; name=\"" + part.name + "\"");
                    partBody = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), part.value);
                }
                for (Map.Entry<String, String> h : part.headers.entrySet()) {
                    headers.add(h.getKey(), h.getValue());
                }
                body.addPart(headers.build(), partBody);
            }
            builder.post(body.build());
        }
        try (Response resp = CLIENT.newCall(builder.build()).execute()) {
            response.respcode = resp.code();
            response.content = resp.body() == null ? null : resp.body().bytes();
        } catch (Exception e) {
            response.e = e;
        }
        return response;
    }
}
