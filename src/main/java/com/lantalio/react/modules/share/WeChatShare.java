/*
 * Wraps the WeChat open SDK to send web page messages and to receive the app's replies. share
 * takes a map with "link" and optional "title", "desc" and "imgUrl". When an image is given, it is
 * fetched and shrunk on a background thread and the send continues from there; otherwise the
 * message goes out at once. The constructor creates and registers the SDK handle. handleIntent
 * feeds incoming intents to onResp, which forwards success or cancel as Share codes to
 * ShareFactory.getInstance(), then unregisters the handle and calls
 * WeChatShareFactory.destoryInstance.
 */
package com.lantalio.react.modules.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * <微信分享>
 *
 */
public class WeChatShare implements IWXAPIEventHandler {

    private static final String INVOKE_FAILED = "WeChat API invoke returns false.";

    private static final String INVALID_ARGUMENT = "argument error";

    /**
     * Stays null if registration threw, which makes handleIntent a no-op; hasInstallWeixin and
     * isSupportTimeLine then catch the resulting exception and return false.
     */
    private IWXAPI api;
    private Context context;

    /**
     * Compared against getWXAppSupportAPI in isSupportTimeLine; Share uses that check for both
     * scenes.
     */
    public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    /**
     * Shared interface callback
     */
    public interface Callback {
        void success(Map<String, String> map);

        void fail(Map<String, String> map);

        /**
         * Called with "shareContentReady" on the download thread after a send that went through
         * getImage.
         */
        void imageDownSuccess(String message);
    }


    public interface ImageCallback {
        void invoke(Bitmap thumbBmp);
    }


    /**
     * A null context makes registIWXAP throw; the exception is printed and swallowed, so the
     * object is built without an api.
     */
    public WeChatShare(Context context, String appId) {
        this.context = context;
        try {
            api =
                    registIWXAP(appId, context);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    public void handleIntent(Intent intent) {

        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    /**
     * data is cast unchecked to String values. An imgUrl without a scheme, such as "my-icon", is
     * looked up as a drawable name. If no drawable matches or parsing throws, the message is sent
     * without a thumbnail.
     */
    public void share(final int scene, final Map data, final Callback callback) {
        final Map<String, String> map = (Map<String, String>) data;
        Uri thumbUri = null;
        if (map.containsKey("imgUrl")) {

            String imgUri = map.get("imgUrl");
            try {
                thumbUri = Uri.parse(imgUri);

                if (thumbUri.getScheme() == null) {
                    thumbUri = getResourceDrawableUri(context, imgUri);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }


        // thumbUri only decides which path runs; getImage receives the raw imgUrl string, not the
        // resolved resource URI.
        if (thumbUri != null) {
            getImage(map.get("imgUrl"), new ImageCallback() {
                @Override
                public void invoke(Bitmap thumbBmp) {
                    // Runs on the download thread, so the callback methods are called off the
                    // caller's thread. imageDownSuccess fires even when thumbBmp is null or
                    // sendReq returned false.
                    share(scene, map, thumbBmp, callback);
                    callback.imageDownSuccess("shareContentReady");
                }
            });
        } else {
            //没有缩略图
            share(scene, map, null, callback);

        }


    }

    /**
     * Without a "link" entry, no request is sent and the caller gets code "-102".
     */
    public void share(final int scene, final Map<String, String> data, final Bitmap thumbImage, final Callback callback) {

        WXMediaMessage.IMediaObject media = jsonToWebpageMedia(data);
        if (media == null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("desc", "参数错误，微信网页分享缺少链接");
            map.put("code", "-102");
            callback.fail(map);
        } else {
            share(scene, data, thumbImage, media, callback);
        }



    }

    public void share(final int scene, final Map<String, String> data, final Bitmap thumbImage,
                      final WXMediaMessage.IMediaObject media, final Callback callback) {

        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = media;
        if (thumbImage != null) {
            message.setThumbImage(thumbImage);
        }
        if (data.containsKey("title")) {
            message.title = data.get("title");

        }
        if (data.containsKey("desc")) {
            message.description = data.get("desc");

        }


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = message;
        req.scene = scene;
        // A random transaction id gives every request a distinct identifier.
        req.transaction = UUID.randomUUID().toString();
        // true only means the request was handed to the app; the user's result arrives later
        // through onResp. On false, the caller gets a map holding only "errMsg" and no "code", and
        // nothing is reported on true.
        boolean result = api.sendReq(req);
        Map<String, String> map = new HashMap<String, String>();

        if (!result) {
            map.put("errMsg", "Can't send request for WeChat");
            callback.fail(map);
        }


    }


    /**
     * Runs on a new thread so the caller returns immediately. A failed download passes null, and
     * the send proceeds without a thumbnail; otherwise extractThumbnail crops the image to 100 by
     * 100 pixels.
     */
    public void getImage(final String url, final ImageCallback callback) {
        new Thread() {
            @Override
            public void run() {
                Bitmap bmp = StreamUtils.getBitmapFromNet(url);
                Bitmap thumbBmp = null;
                if (bmp != null) {
                    thumbBmp = ThumbnailUtils.extractThumbnail(bmp, 100, 100);
                }
                callback.invoke(thumbBmp);
            }
        }.start();

    }


    /**
     * "Share-Icon" becomes "share_icon" and is looked up among this package's drawables. An id of
     * 0 means not found and returns null; otherwise the result is a URI with scheme "res" and the
     * numeric id as its path.
     */
    public Uri getResourceDrawableUri(Context context, String name) {
        if (name != null && !name.isEmpty()) {
            name = name.toLowerCase().replace("-", "_");
            int id = context.getResources().getIdentifier(
                    name,
                    "drawable",
                    context.getPackageName());
            return id == 0 ? null : new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(id))
                    .build();
        }
        return null;
    }

    /**
     * Only "link" is read, and its value is cast to String.
     */
    public WXWebpageObject jsonToWebpageMedia(Map data) {
        WXWebpageObject webpageObject;

        if (data.containsKey("link")) {
            webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = (String) data.get("link");
        } else {
            return null;
        }


        return webpageObject;
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

        // Only OK and user cancel are forwarded; any other error code reaches no callback, so the
        // one held by Share stays pending.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:

                ShareFactory.getInstance().getWeChatErrCode(Share.SUCCESS_SHARE);
                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:

                ShareFactory.getInstance().getWeChatErrCode(Share.CANCEL_SHARE);

                break;


        }
        // Runs for every response code, including those not forwarded above, so this handle is
        // unregistered after the first reply it handles.
        api.unregisterApp();
        WeChatShareFactory.destoryInstance();

    }




    /**
     * Double-checked creation under the class lock. Because api is an instance field, the check
     * only skips work when this same object already holds a handle. The third argument asks the
     * SDK to check the app signature.
     */
    private IWXAPI registIWXAP(String appId, Context context) throws Exception {
        if (null == api) {
            synchronized (WeChatShare.class) {
                if (null == api) {
                    if (null == context) {
                        throw new Exception("makeIWXAP() param context is null !");
                    }
                    api = WXAPIFactory.createWXAPI(context, appId, true);
                    api.registerApp(appId);
                }
            }
        }
        return api;
    }


    /**
     * 是否安装微信
     */
    public boolean hasInstallWeixin() {
        boolean installed = false;
        // Any exception, including a null api, is treated as not installed.
        try {
            installed = api.isWXAppInstalled();
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    /**
     * 微信版本是否支持
     */
    public boolean isSupportTimeLine() {
        boolean supported = false;
        // Any exception is printed and treated as unsupported.
        try {
            supported = api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
        } catch (Exception e) {
            supported = false;
            e.printStackTrace();
        }

        return supported;
    }


}
