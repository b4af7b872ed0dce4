package com.lantalio.react.modules.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class StreamUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Downloads and decodes an image; null on any failure. Blocks, so call it off the UI thread.
     */
    public static Bitmap getBitmapFromNet(String url) {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            InputStream in = response.body().byteStream();
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
