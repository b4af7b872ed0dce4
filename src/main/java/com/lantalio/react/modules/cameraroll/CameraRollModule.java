/*
 * Exposes three JavaScript calls as "QRCTPhotoManager": list photo albums, list the photos in one
 * album, and take a photo with the system camera and save it to MediaStore. Each call stores its
 * callbacks, plus the album id and options where needed, in fields and checks runtime permissions.
 * It then starts the work at once or asks the current activity, which must be a
 * PermissionAwareActivity, to request permissions; onRequestPermissionsResult reads the same
 * fields to resume. Reading runs in GuardedAsyncTask subclasses on AsyncTask's thread pool, and
 * the callbacks are invoked from those threads. Photo capture inserts an empty MediaStore entry,
 * gives its Uri to the camera, and on success measures the saved image in SavePhotoTask.
 */
package com.lantalio.react.modules.cameraroll;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.PermissionChecker;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.GuardedAsyncTask;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.lantalio.react.exp.ErrorMessageFactory;
import com.lantalio.react.modules.cameraroll.entity.Options;
import com.lantalio.react.modules.cameraroll.entity.QPhotoData;
import com.lantalio.react.modules.cameraroll.entity.QPhotoGroup;
import com.lantalio.react.utils.ImageUtil;
import com.lantalio.react.utils.UriUtil;
import com.cyvabex.core.log.Timber;

import java.io.File;
import java.util.List;

public class CameraRollModule extends ReactContextBaseJavaModule implements PermissionListener {

    private static final String MODULE_NAME = "QRCTPhotoManager";
    /**
     * Request code passed to startActivityForResult when launching the camera; the listener in
     * requestTakePhotoAndSave acts only on results with this code.
     */
    public static final int GET_PHOTO_GROUPS_REQUEST_CODE = 1;
    //权限请求
    public static final int CODE_PERMISSION_GET_PHOTO_GROUPS = 2;
    public static final int CODE_PERMISSION_GET_PHOTOS_FROM_GROUP = 3;
    public static final int CODE_PERMISSION_TAKE_PHOTO_SAVE = 4;
    public static final String PERMISSION_CAMERA = "android.permission.CAMERA";
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * Callbacks from the most recent call; permission results and the camera listener read these
     * fields, so they invoke whichever callbacks were stored last.
     */
    Callback successCallback, errorCallback;

    /**
     * 以下为获取参数的缓存
     */
    String groupId;
    /**
     * Arguments of getPhotosFromGroup, kept so the query can start with them once permission is
     * granted.
     */
    ReadableMap option;

    public CameraRollModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * 获取相册列表
     *
     * @param success
     * @param error
     */
    @ReactMethod
    public void getPhotoGroups(Callback success, Callback error) {
        successCallback = success;
        errorCallback = error;
        try {
            // Any exception from the check or from the request, such as a ClassCastException when
            // the activity is not a PermissionAwareActivity, is reported through error as a
            // permission failure.
            int state = PermissionChecker.checkSelfPermission(getCurrentActivity(), PERMISSION_READ_EXTERNAL_STORAGE);
            if (state == PackageManager.PERMISSION_GRANTED) {
                requestGetPhotoGroups();
            } else {
                // Passing this as the listener routes the outcome to onRequestPermissionsResult
                // under CODE_PERMISSION_GET_PHOTO_GROUPS.
                getPermissionAwareActvity().requestPermissions(new String[]{PERMISSION_READ_EXTERNAL_STORAGE},
                        CODE_PERMISSION_GET_PHOTO_GROUPS, this);
            }
        } catch (Exception e) {
            error.invoke(ErrorMessageFactory.create(20204, "\u83b7\u53d6\u6743\u9650\u5931\u8d25"));
        }
    }

    private void requestGetPhotoGroups() {
        // The task copies the field values at creation, so later calls that overwrite the fields
        // do not change a task already started.
        new GetPhotoGroups(getReactApplicationContext(), successCallback, errorCallback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 获取指定相册的照片
     *
     * @param groupId
     * @param options
     * @param success
     * @param error
     */
    @ReactMethod
    public void getPhotosFromGroup(String groupId, ReadableMap options, Callback success, Callback error) {
        successCallback = success;
        errorCallback = error;
        this.groupId = groupId;
        this.option = options;
        try {
            int state = PermissionChecker.checkSelfPermission(getCurrentActivity(), PERMISSION_READ_EXTERNAL_STORAGE);
            if (state == PackageManager.PERMISSION_GRANTED) {
                requestGetPhotosFromGroup();
            } else {
                getPermissionAwareActvity().requestPermissions(new String[]{PERMISSION_READ_EXTERNAL_STORAGE},
                        CODE_PERMISSION_GET_PHOTOS_FROM_GROUP, this);
            }
        } catch (Exception e) {
            error.invoke(ErrorMessageFactory.create(20204, "\u83b7\u53d6\u6743\u9650\u5931\u8d25"));
        }
    }

    private void requestGetPhotosFromGroup() {
        new GetPhotosFromGroup(getReactApplicationContext(), successCallback, errorCallback, groupId, option)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 拍照保存并返回uri
     *
     * @param success
     * @param error
     */
    @ReactMethod
    public void takePhotoAndSave(Callback success, Callback error) {
        successCallback = success;
        errorCallback = error;
        try {
            // The camera flow needs all three permissions; if any one is missing, all three are
            // requested together in this order.
            int read = PermissionChecker.checkSelfPermission(getCurrentActivity(), PERMISSION_READ_EXTERNAL_STORAGE);
            int write = PermissionChecker.checkSelfPermission(getCurrentActivity(), PERMISSION_WRITE_EXTERNAL_STORAGE);
            int camera = PermissionChecker.checkSelfPermission(getCurrentActivity(), PERMISSION_CAMERA);
            if (read == PackageManager.PERMISSION_GRANTED
                && write == PackageManager.PERMISSION_GRANTED
                && camera == PackageManager.PERMISSION_GRANTED) {
                requestTakePhotoAndSave();
            } else {
                getPermissionAwareActvity().requestPermissions(new String[]{
                        PERMISSION_READ_EXTERNAL_STORAGE,PERMISSION_WRITE_EXTERNAL_STORAGE,PERMISSION_CAMERA},
                        CODE_PERMISSION_TAKE_PHOTO_SAVE, this);
            }
        } catch (Exception e) {
            error.invoke(ErrorMessageFactory.create(20204, "\u83b7\u53d6\u6743\u9650\u5931\u8d25"));
        }
    }

    private void requestTakePhotoAndSave() {
        //打开系统相机，拍完照返回
        final ReactContext reactContext = getReactApplicationContext();
        // mkdir creates only the last directory level; if DCIM/Camera still does not exist, mkdirs
        // is tried on a fixed fallback path and also creates its parents.
        String DCIMPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        File cameraFile = new File(DCIMPath, "Camera");
        if (!cameraFile.exists()) {
            cameraFile.mkdir();
        }
        if (!cameraFile.exists()) {
            DCIMPath = "/mnt/sdcard-ext/DCIM";
            cameraFile = new File(DCIMPath, "Camera");
            cameraFile.mkdirs();
        }
        // Inserting a row with only a MIME type reserves a MediaStore entry, and its Uri becomes
        // the camera's output target through EXTRA_OUTPUT.
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
        final Uri photoFileUri = reactContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values);
        // The listener is added before the camera starts so the result cannot arrive first. It
        // removes itself only after handling its own request code and stays attached for any other
        // code.
        reactContext.addActivityEventListener(new ActivityEventListener() {

            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                if (requestCode == GET_PHOTO_GROUPS_REQUEST_CODE) {
                    if (resultCode == Activity.RESULT_OK) {
                        new SavePhotoTask(getReactApplicationContext(), successCallback, errorCallback, photoFileUri)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        // A cancelled or failed capture deletes the reserved entry, so no empty
                        // image row remains.
                        reactContext.getContentResolver().delete(photoFileUri, null, null);
                        errorCallback.invoke(ErrorMessageFactory.create(20204, "\u62cd\u7167\u5931\u8d25"));
                    }
                    reactContext.removeActivityEventListener(this);
                }
            }

            @Override
            public void onNewIntent(Intent intent) {
                //do nothing
            }
        });

        Intent intent = new Intent();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // overridePendingTransition(0, 0) turns off the transition animation for the camera
        // launch.
        reactContext.startActivityForResult(intent, GET_PHOTO_GROUPS_REQUEST_CODE, null);
        getCurrentActivity().overridePendingTransition(0, 0);
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CODE_PERMISSION_GET_PHOTO_GROUPS:
                // An interrupted request delivers an empty grantResults, which is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestGetPhotoGroups();
                } else {
                    errorCallback.invoke(ErrorMessageFactory.create(20204, "\u83b7\u53d6\u6743\u9650\u5931\u8d25"));
                }
                return true;
            case CODE_PERMISSION_GET_PHOTOS_FROM_GROUP:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestGetPhotosFromGroup();
                } else {
                    errorCallback.invoke(ErrorMessageFactory.create(20204, "\u83b7\u53d6\u6743\u9650\u5931\u8d25"));
                }
                return true;
            case CODE_PERMISSION_TAKE_PHOTO_SAVE:
                // grantResults follow the order of the request (read, write, camera), and all
                // three must be granted; an interrupted request delivers none.
                if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    requestTakePhotoAndSave();
                } else {
                    errorCallback.invoke(ErrorMessageFactory.create(20204, "\u83b7\u53d6\u6743\u9650\u5931\u8d25"));
                }
                return true;
        }

        // Returning false for unknown codes tells the caller this listener did not handle that
        // result.
        return false;
    }

    private PermissionAwareActivity getPermissionAwareActvity() {
        // Throws ClassCastException when the activity does not implement PermissionAwareActivity;
        // the callers catch it and report a permission error.
        return ((PermissionAwareActivity) getCurrentActivity());
    }

    private class GetPhotoGroups extends GuardedAsyncTask<Void, Void> {

        private ReactContext context;
        private Callback successCallback, errorCallback;

        protected GetPhotoGroups(ReactContext context, Callback success, Callback error) {
            super(context);
            this.context = context;
            this.successCallback = success;
            this.errorCallback = error;
        }

        @Override
        protected void doInBackgroundGuarded(Void... params) {
            // A null list from ImageUtil means failure and goes to the error callback; otherwise
            // the list itself is passed to success.
            List<QPhotoGroup> list = ImageUtil.getQPhotoGroupList(context);
            if (list != null) {
                successCallback.invoke(list);
            } else {
                errorCallback.invoke(ErrorMessageFactory.create(10005, "\u83b7\u53d6\u76f8\u518c\u5931\u8d25"));
            }
        }
    }

    private class GetPhotosFromGroup extends GuardedAsyncTask<Void, Void> {

        private ReactContext context;
        private Callback successCallback, errorCallback;
        private String groupId;
        private ReadableMap option;

        protected GetPhotosFromGroup(
            ReactContext context, Callback success, Callback error, String groupId, ReadableMap option) {
            super(context);
            this.context = context;
            this.groupId = groupId;
            this.option = option;
            this.successCallback = success;
            this.errorCallback = error;
        }

        @Override
        protected void doInBackgroundGuarded(Void... params) {
            // A missing "after" option becomes 0 and a missing "first" becomes -1 before both are
            // passed to ImageUtil.getImageInQPhotoGroup along with the album id.
            Options options = new Options(option);
            WritableMap map =
                ImageUtil.getImageInQPhotoGroup(context, groupId,
                    (options.getAfter() == null ? 0 : Long.valueOf(options.getAfter())),
                    (options.getFirst() == null ? -1 : options.getFirst()));
            if (map != null) {
                successCallback.invoke(map);
            } else {
                errorCallback.invoke(ErrorMessageFactory.create(10005, "\u83b7\u53d6\u7167\u7247\u5931\u8d25"));
            }
        }
    }

    private class SavePhotoTask extends GuardedAsyncTask<Void, Void> {

        private File photoFile;
        private Uri photoFileUri;
        private Callback successCallback, errorCallback;

        protected SavePhotoTask(ReactContext context, Callback success, Callback error, Uri photoFileUri) {
            super(context);
            this.photoFileUri = photoFileUri;
            this.successCallback = success;
            this.errorCallback = error;
        }

        @Override
        protected void doInBackgroundGuarded(Void... params) {
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
            // allocates no pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The MediaStore Uri is resolved to a file path; if that fails, the capture is
            // reported as failed.
            String path = UriUtil.getPath(photoFileUri);
            if (path == null) {
                errorCallback.invoke(ErrorMessageFactory.create(20204, "\u62cd\u7167\u5931\u8d25"));
                return;
            }
            photoFile = new File(path);
            // The reported Uri is a file Uri built from the path, not the MediaStore content Uri
            // given to the camera.
            Uri uri = Uri.fromFile(photoFile);
            BitmapFactory.decodeFile(path, options);
            int imageHeight, imageWidth;
            // When isImageOrientationHorizontal is false, the decoded sides are swapped: bounds
            // 4000 wide and 3000 high are reported as height 4000 and width 3000.
            if (ImageUtil.isImageOrientationHorizontal(photoFile)) {
                imageHeight = options.outHeight;
                imageWidth = options.outWidth;
            } else {
                imageHeight = options.outWidth;
                imageWidth = options.outHeight;
            }
            Timber.i("uri===" + uri.toString());
            // Success passes the file Uri string, the height and width chosen above, and the flag
            // true to QPhotoData.
            successCallback.invoke(new QPhotoData(uri.toString(), imageHeight, imageWidth, true));
        }

    }

}
