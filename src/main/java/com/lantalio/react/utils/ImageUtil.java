/*
 * Reads and writes image rows of the external MediaStore through a ContentResolver.
 * getQPhotoGroupList groups images by bucket into albums, each with an image count and a cover
 * URI. getImageInQPhotoGroup pages through one bucket by ascending _ID, swapping width and height
 * for rotated images and decoding file bounds when the store has no size; it then hands the edges
 * and page info to QPhotoFromGroupDataConverter. The end-of-bucket flag comes from a second query,
 * getLastImageId. getContentUriFromFile finds a file's row by path or inserts one carrying its
 * EXIF orientation and size, and the orientation helpers turn EXIF codes into 0, 90, 180 or 270
 * degrees.
 */
package com.lantalio.react.utils;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.lantalio.react.modules.cameraroll.entity.QPhotoData;
import com.lantalio.react.modules.cameraroll.entity.QPhotoFromGroupDataConverter;
import com.lantalio.react.modules.cameraroll.entity.QPhotoGroup;
import com.lantalio.react.modules.cameraroll.enums.AssetTypeOptions;
import com.cyvabex.core.log.Timber;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageUtil {
    /**
     * Prefix for image content URIs: getLocalContentImageUriByID appends an id to it, and
     * getIdFromLocalContentUri strips it back off.
     */
    private static final String LOCAL_IMAGE_CONTENT_URI_HEADER = "content://media/external/images/media/";

    /**
     * Rotation angles in degrees, the same unit as the MediaStore ORIENTATION column and as the
     * result of getAngleDegreeFromExifOrientation.
     */
    private static final int ANGLE_DEGREE_ORIENTATION_0 = 0;
    private static final int ANGLE_DEGREE_ORIENTATION_180 = 180;
    private static final int ANGLE_DEGREE_ORIENTATION_90 = 90;
    private static final int ANGLE_DEGREE_ORIENTATION_270 = 270;

    /**
     * 获取手机图片相册列表数据
     *
     * @param context
     * @return list
     */
    public static List<QPhotoGroup> getQPhotoGroupList(final Context context) {
        List<QPhotoGroup> albunList = new ArrayList<>();
        String[] projection;
        // count(_id) is an SQL expression rather than a column name, so its value is read below by
        // position 3, its place in this array.
        projection = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, "count(" + MediaStore.Images.ImageColumns._ID + ")"};
        // Written so that, once placed inside the parenthesised WHERE clause, it closes that
        // clause with an always-true test, adds group by bucket_id and turns the remaining text
        // into an SQL comment; each result row is then one bucket with its image count.
        String selection = " 0==0) group by " + MediaStore.Images.ImageColumns.BUCKET_ID + " --(";
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, "");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long cover = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                int count = cursor.getInt(3);
                // The _id carried by each grouped row becomes that album's cover image URI.
                albunList.add(new QPhotoGroup(id, name, count, getLocalContentImageUriByID(cover).toString()));
            }
            if (!cursor.isClosed()) {
                cursor.close(); // 关闭游标
            }
        }
        return albunList;
    }

    /**
     * Returns one page of a bucket's images whose _ID is greater than startId, in ascending order,
     * at most limit items. A negative limit becomes -1, which SQLite treats as no upper bound. To
     * fetch the next page, pass the end cursor of the previous page as startId.
     */
    @TargetApi(16)
    public static WritableMap getImageInQPhotoGroup(Context context, final String groupId, Long startId, Integer limit) {
        WritableMap ret;
        if (limit < 0) {
            limit = -1;
        }

        String[] projection;
        // WIDTH and HEIGHT are only requested on API 16 and above, so the size-reading branches
        // below check the same level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // 16以上
            projection = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media.LATITUDE,
                    MediaStore.Images.ImageColumns.HEIGHT, MediaStore.Images.ImageColumns.WIDTH, MediaStore.Images.ImageColumns.DATE_TAKEN,
                    MediaStore.Images.ImageColumns.ORIENTATION};
        } else {
            projection = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media.LATITUDE,
                    MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.ORIENTATION};
        }

        String selection = MediaStore.Images.ImageColumns.BUCKET_ID + " = ? and " + MediaStore.Images.ImageColumns._ID + " > ?";
        String[] selectionArgs = {groupId, "" + startId};
        // The limit is carried by the sort order: with limit 20 this reads "_id limit 0,20", which
        // orders by _id ascending and keeps the first 20 rows after startId.
        String sortOrder = MediaStore.Images.ImageColumns._ID + " limit " + "0," + limit;

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            List<QPhotoFromGroupDataConverter.Edge> edges = new ArrayList<>();
            // Starts at startId, so an empty page reports the same start and end cursor.
            long lastImageId = startId;
            while (cursor.moveToNext()) {
                lastImageId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                Uri imageUri = getLocalContentImageUriByID(lastImageId);
                String groupName = cursor
                        .getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                double timeStamp = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
                double latitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE));
                double longitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE));
                int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));

                int imageHeight, imageWidth;
                // The stored width and height are kept for 0 or 180 degrees and swapped otherwise:
                // a 4000x3000 row with orientation 90 yields width 3000 and height 4000.
                if (isImageOrientationHorizontal(orientation)) {
                    // 横屏
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // 尺寸
                        imageWidth = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH));
                        imageHeight = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT));
                    } else {
                        imageWidth = 0;
                        imageHeight = 0;
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // 尺寸（竖屏时宽高互换）
                        imageHeight = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH));
                        imageWidth = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT));
                    } else {
                        imageWidth = 0;
                        imageHeight = 0;
                    }
                }

                // When the store gives no usable size (below API 16, or a zero or negative
                // column), the file path is resolved from the URI and its bounds are read through
                // QBitmapUtil.
                if ((imageWidth <= 0 || imageHeight <= 0) && imageUri != null) {
                    String realImagePath = QBitmapUtil.getRealFilePathFromUri(context, imageUri);
                    BitmapFactory.Options options = QBitmapUtil.getImageSize(realImagePath);
                    imageWidth = options.outWidth;
                    imageHeight = options.outHeight;
                }
                QPhotoFromGroupDataConverter.Edge edge = new QPhotoFromGroupDataConverter.Edge(
                        new QPhotoFromGroupDataConverter.Node(AssetTypeOptions.PHOTOS.getName(), groupName,
                                new QPhotoData(imageUri.toString(), imageHeight, imageWidth, true), timeStamp,
                                new QPhotoFromGroupDataConverter.Location(latitude, longitude, null, null, null)));
                edges.add(edge);
            }
            // hasNextPage is true unless this page ended on the id that getLastImageId returns for
            // the bucket; the page cursors are startId and the last id read, both as strings.
            QPhotoFromGroupDataConverter.PageInfo pageInfo = new QPhotoFromGroupDataConverter.PageInfo(getLastImageId(context, groupId) != lastImageId,
                    "" + startId, "" + lastImageId);

            if (!cursor.isClosed()) {
                cursor.close();
            }

            // converData turns the collected edges and the page info into the returned
            // WritableMap.
            ret = QPhotoFromGroupDataConverter.converData(edges, pageInfo);
        } else {
            // A null cursor yields an empty map, with no edges and no page info.
            ret = Arguments.createMap();
        }

        return ret;

    }

    /**
     * Returns the _ID of the last row the provider returns for the bucket, with no sort order
     * given, or -1 when the bucket has no images or the query returns null.
     */
    public static long getLastImageId(Context context, String groupId) {
        long ret = -1;
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = new String[]{MediaStore.Images.ImageColumns._ID};
        String selection = MediaStore.Images.ImageColumns.BUCKET_ID + " = ? ";
        String[] selectionArgs = {groupId};
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToLast()) {
                ret = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            }
            cursor.close();
        }
        return ret;
    }

    /**
     * 根据照片id获取本地content://media/
     *
     * @param id
     * @return 例如 content://media/external/images/media/1052
     */
    public static Uri getLocalContentImageUriByID(long id) {
        return Uri.parse(LOCAL_IMAGE_CONTENT_URI_HEADER + id);
    }

    /**
     * insertImage adds the file to the media store and returns the new content uri. The result is
     * null when the file cannot be found or inserted.
     */
    public static Uri insertImageFileToLocal(Context context, File file) {
        Uri ret = null;
        try {
            String inserted = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getPath(), null, null);
            ret = inserted == null ? null : Uri.parse(inserted);
        } catch (FileNotFoundException e) {
            Timber.tag("React");
            Timber.e(e, "file not found , file : %s", file.getPath());
        }
        return ret;
    }

    public static long getIdFromLocalContentUri(Uri uri) {
        try {
            return Long.parseLong(uri.toString().replaceFirst(LOCAL_IMAGE_CONTENT_URI_HEADER, ""));
        } catch (Exception e) {
            throw new RuntimeException("it is not a local image uri : " + uri.toString(), e);
        }
    }

    /**
     * Returns the raw EXIF orientation code: ORIENTATION_NORMAL if the file cannot be read, and
     * ORIENTATION_UNDEFINED if it has no orientation tag.
     */
    public static int getImageExifOrientation(File imageFile) {
        int ret = ExifInterface.ORIENTATION_NORMAL;
        try {
            ExifInterface exifInterface = new ExifInterface(imageFile.getPath());
            ret = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            Timber.tag("React");
            Timber.e(e, "get imageFile ExifInterface error, filePath : %s", imageFile.getAbsolutePath());
        }
        return ret;
    }

    //横屏？
    public static boolean isImageOrientationHorizontal(File imageFile) {
        return isImageOrientationHorizontal(getAngleDegreeFromExifOrientation(getImageExifOrientation(imageFile)));
    }

    /**
     * Takes degrees, not EXIF codes: only 0 and 180 count as horizontal, so 90, 270 or any other
     * value gives false.
     */
    public static boolean isImageOrientationHorizontal(int orientation) {
        return orientation == ANGLE_DEGREE_ORIENTATION_0 || orientation == ANGLE_DEGREE_ORIENTATION_180;
    }

    /**
     * Only the three rotate codes map to a non-zero angle; the normal, undefined, mirrored and
     * transposed codes all give 0.
     */
    private static int getAngleDegreeFromExifOrientation(int exifOrientation) {
        int ret;
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                ret = ANGLE_DEGREE_ORIENTATION_90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                ret = ANGLE_DEGREE_ORIENTATION_180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                ret = ANGLE_DEGREE_ORIENTATION_270;
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
            default:
                ret = ANGLE_DEGREE_ORIENTATION_0;
                break;
        }
        return ret;
    }

    /**
     * Returns the content URI of the first media row whose DATA equals the file's absolute path.
     * If no row matches, a new one is inserted, so the result is null when the file does not exist
     * or its EXIF cannot be read.
     */
    public static Uri getContentUriFromFile(Context context, File imageFile) {
        Uri ret;
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            ret = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            ret = insertImageFileToLocalContent(context, imageFile);
        }
        return ret;
    }

    /**
     * Inserts a row whose DATA is the file's absolute path, with the EXIF angle in degrees and the
     * EXIF width and length (0 when a tag is absent). Returns null if the file does not exist or
     * its EXIF cannot be read.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static Uri insertImageFileToLocalContent(Context context, File imageFile) {
        Uri ret;
        ret = null;
        if (imageFile.exists()) {
            try {
                ExifInterface sourceExifInterface = new ExifInterface(imageFile.getPath());
                int degree = ImageUtil.getAngleDegreeFromExifOrientation(sourceExifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED));
                int width = sourceExifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                int height = sourceExifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DATA, imageFile.getAbsolutePath());
                values.put(MediaStore.Images.ImageColumns.ORIENTATION, degree);
                // Width and height columns are only written from API 16, the same level
                // getImageInQPhotoGroup checks before reading them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    values.put(MediaStore.Images.ImageColumns.WIDTH, width);
                    values.put(MediaStore.Images.ImageColumns.HEIGHT, height);
                }
                ret = context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (IOException e) {
                Timber.tag("React");
                Timber.e(e, "get imageFile ExifInterface error, filePath : %s", imageFile.getAbsolutePath());
            }
        }
        return ret;
    }
}
