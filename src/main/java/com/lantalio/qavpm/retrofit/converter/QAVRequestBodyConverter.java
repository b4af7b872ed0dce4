/*
 * Turns a BaseRequest into a request body by serializing its common part c and its business part b
 * to JSON with Gson, URL-encoding each, and joining them as c=...&b=...; when b is null only c is
 * sent. convert picks the path, and both paths share the lazily created adapters and the parse,
 * urlencode and build helpers, logging the content before and after encoding.
 */
package com.lantalio.qavpm.retrofit.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;
import com.lantalio.qavpm.logger.Timber;
import com.lantalio.qavpm.model.request.BaseRequest;
import com.lantalio.qavpm.model.request.CParam;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

/**
 * 请求体转换器
 */
final class QAVRequestBodyConverter<T extends BaseRequest<? extends Serializable>> implements Converter<T, RequestBody> {
    public static final MediaType MEDIA_TYPE_FORM = MediaType.parse("application/x-www-form-urlencoded");
    public static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private Gson gson;
    /**
     * Built from the class of the first b this instance serializes and reused for every later
     * call.
     */
    TypeAdapter<? super Serializable> dataAdapter;
    TypeAdapter<? super CParam> commonParamAdapter;
    private final MediaType mediaType;

    QAVRequestBodyConverter(Gson gson, MediaType mediaType) {
        this.gson = gson;
        this.mediaType = mediaType;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        // Every body carries c, so a missing one is rejected before any serialization happens.
        if (value.c == null) {
            throw new IllegalArgumentException("QAVPM -> CParams is null!");
        }
        if (value.b == null) { //表示无业务参数
            return createCParamRequestBody(value);
        }
        return createNormalReuqestBody(value);
    }

    /**
     * 用于创建公共参数请求体，不需要附加业务参数
     */
    public RequestBody createCParamRequestBody(T value) throws IOException {
        if (commonParamAdapter == null) {
            commonParamAdapter = gson.getAdapter(TypeToken.<CParam>get(CParam.class));
        }
        String cParamJson = parse(commonParamAdapter, value.c);
        Timber.d("QAVPM -> 原始请求参数: %s", buildCParamContent(cParamJson));
        // Example: c serializing to {"a":1} becomes %7B%22a%22%3A1%7D, sent as c=%7B%22a%22%3A1%7D
        // in a form body or bare in a text/plain part.
        String cParam = buildCParamContent(urlencode(cParamJson));
        Timber.d("QAVPM -> 请求参数: %s", cParam);
        return RequestBody.create(mediaType, cParam);
    }

    /**
     * 用于创建正常的请求体，同时带有公共参数和业务参数
     */
    private RequestBody createNormalReuqestBody(T value) throws IOException {
        if (commonParamAdapter == null) {
            commonParamAdapter = gson.getAdapter(TypeToken.<CParam>get(CParam.class));
        }
        if (dataAdapter == null && value.b != null) {
            dataAdapter = (TypeAdapter) gson.getAdapter(value.b.getClass());
        }
        String cParam = parse(commonParamAdapter, value.c);
        String bParam = parse(dataAdapter, value.b);
        Timber.d("QAVPM -> 原始请求参数: %s", buildPostContent(cParam, bParam));
        // Unlike the c-only path, this always adds the c= and b= prefixes whatever the media type.
        // Each half is encoded separately, so an & or = inside the JSON cannot break the split.
        String post = buildPostContent(urlencode(cParam), urlencode(bParam));
        Timber.d("QAVPM -> 请求参数: %s", post);
        // The encoded string is pure ASCII, so getBytes with the platform default charset gives
        // the same bytes as UTF-8.
        return RequestBody.create(mediaType, post.getBytes());
    }

    /**
     * Returns an empty string whenever the adapter or the object is null.
     */
    private <O> String parse(TypeAdapter<? super O> adapter, O obj) throws IOException {
        String json = "";
        if (adapter != null && obj != null) {
            Buffer buffer = new Buffer();
            Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            adapter.write(jsonWriter, obj);
            // Closing the JsonWriter flushes the OutputStreamWriter into the Buffer; reading
            // earlier could miss characters still held in the writer.
            jsonWriter.close();
            json = buffer.readString(UTF_8);
        }
        return json;
    }

    private String urlencode(String raw) throws UnsupportedEncodingException {
        // URLEncoder writes spaces as + rather than %20.
        return URLEncoder.encode(raw, "UTF-8");
    }

    private String buildPostContent(String cParam, String bParam) {
        return String.format("c=%s&b=%s", cParam, bParam);
    }

    private String buildCParamContent(String cParam) {
        //text/plain（作为 multipart 的一部分）时直接使用参数内容，不加 c= 前缀
        return MEDIA_TYPE_PLAIN.equals(mediaType) ? cParam : String.format("c=%s", cParam);
    }
}
