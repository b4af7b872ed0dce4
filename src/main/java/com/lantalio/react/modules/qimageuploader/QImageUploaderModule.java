/*
 * Exposes an image upload to React Native JavaScript. The upload options are checked first, and
 * the target host must be DOMAIN or one of its subdomains. The request is then saved in instance
 * fields and the storage permissions are checked. If both are granted, the upload starts at once;
 * otherwise the module asks for them and resumes from onRequestPermissionsResult, which reads the
 * same fields. The upload shrinks, rotates and JPEG-compresses the picture, posts it as a
 * multipart form with the caller's params and a cookie, and reports the response through the
 * JavaScript callbacks. The fields hold only the latest request, so a second call made before a
 * permission answer replaces the first.
 */
package com.lantalio.react.modules.qimageuploader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.lantalio.react.base.QRNRuntime;
import com.lantalio.react.base.YRNCookieManagerHandler;
import com.lantalio.react.exp.ErrorConstants;
import com.lantalio.react.exp.ErrorMessageFactory;
import com.lantalio.react.utils.QBitmapUtil;
import com.lantalio.react.utils.Storage;
import com.cyvabex.core.log.Timber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Implements PermissionListener so that this module itself receives the answer to the permission
 * request it makes in uploadImage.
 */
public class QImageUploaderModule extends ReactContextBaseJavaModule implements PermissionListener{

    public static final String PERMISSION_READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * Request code sent with the permission request and matched in onRequestPermissionsResult; any
     * other code is left unhandled.
     */
    public static final int CODE_PERMISSION_IMAGE_UPLOAD = 1;
    /**
     * Allowed upload host: for example "a.imagehost.example" passes the check in uploadImage,
     * while "badimagehost.example" fails because the dot before the domain is required.
     */
    public static final String DOMAIN = "imagehost.example";
    public static final String TEMP_DIR = "RnPhoto";
    /**
     * Name the JavaScript side uses to find this module, returned by getName.
     */
    private static final String NAME = "QRCTImageUploader";
    /**
     * Content type sent for the file part, whatever format the picture file really has.
     */
    private static final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("image/*"); //media type
    /**
     * One client serves every upload from this module instance; a reply slower than 30 seconds to
     * read ends in onFailure.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * Set again by each uploadImage call, and used for the permission check, the path lookup and
     * the toasts.
     */
    private Context context;
    private ReactApplicationContext mReactContext;
    /**
     * These fields hold the pending request; uploadImage fills them just before the permission
     * check, and requestUploadImage reads them, both on a direct start and after permissions are
     * granted.
     */
    private Callback failCallBack;
    private Callback successCallBack;
    private String file;
    private String fileKey;
    private String requestURL;
    private Map<String, String> param;
    private int maxWidth;
    private int maxHeight;
    private int maxPixel;
    private int quality;

    public QImageUploaderModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    //用保存的参数开始上传
    private void requestUploadImage() {
        // Reads the saved state, so it must run only after uploadImage has stored a request.
        uploadFile(successCallBack, failCallBack,
                file, fileKey, requestURL,
                param, maxWidth, maxHeight, quality);
    }

    @Override
    public String getName() {
        return NAME;
    }

    private void onSucess(Callback callBack, String sucmsg) {
        if (callBack != null) {
            callBack.invoke(sucmsg);
        }
    }

    /**
     * With a detail, the message becomes for example "msg: A, errDetail: B"; with a null or empty
     * detail, only errmsg is sent.
     */
    private void onFailed(Callback callBack, int errcode, String errmsg, String errDetail) {
        if (callBack != null) {
            callBack.invoke(
                    ErrorMessageFactory.create(errcode, TextUtils.isEmpty(errDetail) ? errmsg :
                            String.format(Locale.US, "msg: %s, errDetail: %s", errmsg, errDetail)));
        }
    }

    @ReactMethod
    public void uploadImage(final String uri, final ReadableMap readableMap,
                            Callback sucessCallBack, Callback failCallBack) {

        if (TextUtils.isEmpty(uri) || readableMap == null) {
            onFailed(failCallBack, ErrorConstants.QRCTErrorCodeParamIsNil, "params can't be null!", null);
            return;
        }
        // Without an activity in front, e.g. in the background, the app's context stands in.
        context = this.getCurrentActivity() != null ? this.getCurrentActivity() : mReactContext;

        // These defaults are used when an option is absent: -1 for the size limits and 100 for
        // quality.
        int maxWidth = -1;
        int maxHeight = -1;
        int maxPixel = 0;
        int q = 100;
        Map<String, String> params = new HashMap<>();

        String fileUri, serverAddress, fileKey;
        try {
            if (!TextUtils.isEmpty(uri)) {
                // Resolves the JavaScript uri to a file path; a null result is not rejected here
                // but later in uploadFile, with code 10005.
                fileUri = QBitmapUtil.getRealFilePath(context,uri);
            } else {
                onFailed(failCallBack, ErrorConstants.QRCTErrorCodeParamIsNil, "uri can't be null!", null);
                return;
            }

            if (readableMap.hasKey("serverAddress")) {
                // The address is URL-decoded first, so a percent-encoded address such as
                // "https%3A%2F%2Fx.imagehost.example" turns into a plain URL before the host
                // check.
                serverAddress = URLDecoder.decode(readableMap.getString("serverAddress"), "UTF-8");
            } else {
                onFailed(failCallBack, ErrorConstants.QRCTErrorCodeParamIsNil, "server address can't be null!", null);
                return;
            }

            if (readableMap.hasKey("serverParams")) {
                ReadableMap serverParams = readableMap.getMap("serverParams");
                ReadableMapKeySetIterator it = serverParams.keySetIterator();
                while (it.hasNextKey()) {
                    String k = it.nextKey();
                    // Every value is read as a string; any error while reading goes to the catch
                    // below and is reported as a native exception.
                    String v = serverParams.getString(k);
                    params.put(k, v);
                }
            }

            // Name of the form field that carries the file, "file" when not given.
            fileKey = readableMap.hasKey("fileKey") ? readableMap.getString("fileKey") : "file";
            if (readableMap.hasKey("quality")) {
                ReadableType type = readableMap.getType("quality");
                // A quality that is not a number fails with the type-invalid code; numeric values
                // from 0 to 100 are accepted.
                if (type != ReadableType.Number) {
                    onFailed(failCallBack, ErrorConstants.QRCTErrorCodeParamTypeInvalid, "quality只能为int!", null);
                    return;
                } else {
                    q = readableMap.getInt("quality");
                    if (q < 0 || q > 100) {
                        onFailed(failCallBack, 10002, "quality参数只能在1-100之间!", null);
                        return;
                    }
                }

            }

            // When given, each size limit must be at least 1; for example, maxWidth 0 fails with
            // code 10002.
            if (readableMap.hasKey("maxWidth")) {
                maxWidth = readableMap.getInt("maxWidth");
                if (maxWidth < 1) {
                    onFailed(failCallBack, 10002, "maxWidt不能小于1!", null);
                    return;
                }
            }
            if (readableMap.hasKey("maxHeight")) {
                maxHeight = readableMap.getInt("maxHeight");
                if (maxHeight < 1) {
                    onFailed(failCallBack, 10002, "maxHeight不能小于1!", null);
                    return;
                }
            }
        }catch (Exception e){
            onFailed(failCallBack, ErrorConstants.QRCTErrorCodeException, "native发生异常!", e.getMessage());
            return;
        }
        URL url = null;
        try {
            url = new URL(serverAddress);
        } catch (MalformedURLException e) {
            onFailed(failCallBack, ErrorConstants.QRCTErrorCodeException, "url地址错误!", e.getMessage());
            return;
        }

        String host = url.getHost();
        // Only hosts equal to DOMAIN or ending in "." plus DOMAIN go on; any other host fails with
        // code 10011, and no state is saved.
        if (!host.equals(DOMAIN) && !host.endsWith("." + DOMAIN)) {
            onFailed(failCallBack, 10011, "非imagehost域，不允许调用!", null);
        } else {
            this.successCallBack = sucessCallBack;
            this.failCallBack = failCallBack;
            this.file = fileUri;
            this.fileKey = fileKey;
            this.requestURL = serverAddress;
            this.param = params;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.maxPixel = maxPixel;
            this.quality = q;
            // The upload starts directly only when both storage permissions are already granted.
            if (PermissionChecker.checkSelfPermission(context, PERMISSION_READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && PermissionChecker.checkSelfPermission(context, PERMISSION_WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                requestUploadImage();
            } else {

                try {
                    // If there is no current activity, or it does not implement
                    // PermissionAwareActivity, this throws, and the catch reports it to
                    // failCallBack.
                    getPermissionAwareActvity().requestPermissions(new String[]{PERMISSION_READ_EXTERNAL_STORAGE,
                                    PERMISSION_WRITE_EXTERNAL_STORAGE},
                            CODE_PERMISSION_IMAGE_UPLOAD, QImageUploaderModule.this);
                } catch (Exception e) {
                    Timber.e(e);
                    onFailed(failCallBack, ErrorConstants.QRCTErrorCodeException, "获取权限发生错误!", e.getMessage());
                }
            }
        }

    }

    /**
     * 上传文件
     */
    private void uploadFile(final Callback successCallBack, final Callback failCallBack,
                            final String filePath, final String fileKey, final String requestURL,
                            final Map<String, String> param, final int maxWidth,
                            final int maxHeight, final int quality) {
        // A null path means the uri could not be resolved to a file.
        if (filePath == null) {
            // The toast uses the context saved by the latest uploadImage call.
            Toast.makeText(context, "文件不存在", Toast.LENGTH_LONG).show();
            onFailed(failCallBack, 10005, "文件不存在!", null);
            return;
        }
        try {
            // processPicture returns the original path when it cannot write a processed copy, so
            // the upload then sends the untouched file.
            String compressFile = processPicture(filePath, maxWidth, maxHeight, quality);
            File file = new File(compressFile);
            uploadFile(successCallBack, failCallBack, file, fileKey, requestURL, param);
        } catch (Exception e) {
            onFailed(failCallBack, ErrorConstants.QRCTErrorCodeException, "文件处理后不存在!", e.getMessage());
            Toast.makeText(context, "文件不存在", Toast.LENGTH_LONG).show();
        }

    }

    private void uploadFile(final Callback successCallBack, final Callback failCallBack,
                           final File file, String fileKey, String requestURL, Map<String, String> param) {

        // Also catches a path that resolved but points to no file on disk.
        if (file == null || !file.exists()) {
            Toast.makeText(context, "文件不存在", Toast.LENGTH_LONG).show();
            onFailed(failCallBack, 10005, "文件不存在!", null);
            return;
        }

        // The boundary is the fixed string "AaB03x" for every request.
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder("AaB03x")
                .setType(MultipartBody.FORM);
        //多文本
        if (param != null && param.size() > 0) {
            Iterator<String> it = param.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                String value = param.get(key);
                multipartBodyBuilder.addFormDataPart(key, value);
            }
        }
        //文件
        multipartBodyBuilder.addFormDataPart(fileKey,file.getName(), RequestBody.create(MEDIA_TYPE_MARKDOWN, file));

        RequestBody requestBody = multipartBodyBuilder.build();

        // A cookie handler must be configured in the runtime; without one the upload fails with
        // code 10011 before any request is sent.
        YRNCookieManagerHandler cookieManagerHandler = QRNRuntime.getInstance()
                .getQRNConfigure().getCookieManagerHandler();
        if (cookieManagerHandler == null) {
            onFailed(failCallBack, 10011, "请实现YRNCookieManagerHandler接口并在QRNConfigure中配置!", null);
        } else {
            String cookie = cookieManagerHandler.getCookie(requestURL);
            Request.Builder builder = new Request.Builder();
            builder.url(requestURL);

            // The Cookie header is added only when the handler returns one for this URL.
            if (cookie != null) {
                builder.addHeader("Cookie", cookie);
            }

            Request request = builder.post(requestBody).build();
            request = builder.build();

            // The call runs asynchronously, so both callbacks below run on OkHttp's thread, not on
            // the thread that called uploadImage.
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    onFailed(failCallBack, ErrorConstants.QRCTErrorCodeRemoteServiceUnavailable, "网络请求失败!", e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A 2xx reply passes its body text to the success callback; any other status
                    // closes the response and reports its code and message.
                    if (response.isSuccessful()) {
                        JSONObject json = new JSONObject();
                        String result = response.body().string();
                        onSucess(successCallBack, result);
                    } else {
                            response.close();
                            onFailed(failCallBack, ErrorConstants.QRCTErrorCodeRemoteServiceUnavailable, "网络请求失败!",
                                    String.format(Locale.US, "code is %s and message is %s",
                                            response.code(), response.message()));
                    }
                }
            });
        }

    }

    /**
     * Maps a quality label to a JPEG quality: "high" gives 90, "middle" 70 and "low" 50, while
     * "original", an empty value or any other label gives 100.
     */
    private int swithQuality(String cliQuality) {
        int quality = 100;
        if (!TextUtils.isEmpty(cliQuality)) {
            if (cliQuality.equals("original")) {
                quality = 100;
            } else if (cliQuality.equals("high")) {
                quality = 90;
            } else if (cliQuality.equals("middle")) {
                quality = 70;
            } else if (cliQuality.equals("low")) {
                quality = 50;
            }
        }
        return quality;
    }

    /**
     * Scales the picture to the size limits, rotates it by the degree QBitmapUtil reads from the
     * file, and writes it as a JPEG at the given quality under TEMP_DIR. It returns the new file's
     * path, the original path if the folder cannot be made or any step throws, and null for an
     * empty path.
     */
    private String processPicture(String filePath, int width, int height, int quality) {
        if (!TextUtils.isEmpty(filePath)) {
            Bitmap bitmap = null, rotateBitmap = null;
            FileOutputStream fos = null;
            try {
                bitmap = QBitmapUtil.scaleImage(filePath, width, height);
                File saveDir = new File(Storage.getFileDir(mReactContext), TEMP_DIR);
                // The name comes from hashing the source path, so processing the same source again
                // writes over the same copy.
                File file = new File(saveDir, QBitmapUtil.hashKeyForDisk(filePath) + ".jpg");
                if(!saveDir.exists()){
                    if(!saveDir.mkdirs()) {
                        return filePath;
                    }
                }
                fos = new FileOutputStream(file);
                int degree = QBitmapUtil.readPictureDegree(filePath);
                rotateBitmap = QBitmapUtil.rotateBitmap(bitmap, degree);
                rotateBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                return file.getAbsolutePath();
            } catch (Exception e) {
                return filePath;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        //nothing to do
                    }
                }
                if (bitmap != null) {
                    bitmap.recycle();
                }
                if (rotateBitmap != null) {
                    rotateBitmap.recycle();
                }
            }
        }
        return null;
    }

    private PermissionAwareActivity getPermissionAwareActvity() {
        return (PermissionAwareActivity) getCurrentActivity();
    }


    /**
     * Returns true only for this module's request code, telling the activity the result was
     * handled here.
     */
    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions,
                                              int[] grantResults) {
        boolean handle = true;
        switch (requestCode) {
            case CODE_PERMISSION_IMAGE_UPLOAD:
                // Only the first result is checked; when it is granted, the upload resumes from
                // the saved fields.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestUploadImage();
                } else {
                    onFailed(failCallBack, 10005, "获取权限失败!", null);
                }
                break;
            default:
                handle = false;
        }
        return handle;
    }
}
