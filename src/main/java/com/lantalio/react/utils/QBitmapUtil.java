/*
 * Resolves image URIs to file paths, then decodes images downsampled to a size limit, undoes their
 * EXIF rotation and derives hex names for caching them on disk. scaleImage reads the bounds first
 * so it can pick a power-of-two sample size before the full decode. readPictureDegree supplies the
 * angle that rotateBitmap takes.
 */
package com.lantalio.react.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File paths of image URIs, and scaling, rotating and naming of image files.
 */
public class QBitmapUtil {

    public static String getRealFilePath(Context context, String uri) {
        // An empty or null string returns null without being parsed.
        return TextUtils.isEmpty(uri) ? null : getRealFilePathFromUri(context, Uri.parse(uri));
    }

    /**
     * The file path of a file: URI, a plain path, or a content: URI of the media store; null when
     * it cannot be resolved.
     */
    public static String getRealFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A URI with no scheme is taken as a plain path, so "/sdcard/a.jpg" comes back unchanged.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Only the DATA column is requested. A provider that lacks it gives a column index of
            // -1, which the check below turns into null.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        return index < 0 ? null : cursor.getString(index);
                    }
                } finally {
                    // Closing in finally also covers the return from inside the try.
                    cursor.close();
                }
            }
        }
        // Other schemes, such as http, and content URIs that return no rows end here with null.
        return null;
    }

    /**
     * Only the bounds (outWidth, outHeight) are read.
     */
    public static BitmapFactory.Options getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
        // outHeight. On a decode error, Android sets outWidth to -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * Decodes the file scaled down to fit maxWidth x maxHeight; -1 leaves a side unbounded.
     */
    public static Bitmap scaleImage(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options bounds = getImageSize(path);
        int sample = 1;
        // The sample keeps doubling while half the sampled size still reaches the limit. For a
        // 4000 px wide image with maxWidth 1000: 4000/2 ≥ 1000 gives 2, 4000/4 ≥ 1000 gives 4, and
        // 4000/8 < 1000 stops. That leaves a sample of 4 and a 1000 px decode.
        while ((maxWidth > 0 && bounds.outWidth / (sample * 2) >= maxWidth)
                || (maxHeight > 0 && bounds.outHeight / (sample * 2) >= maxHeight)) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Sampling only gets within a factor of two, so an exact scale by the tighter of the two
        // ratios brings the bitmap inside both limits and keeps its aspect ratio. For example,
        // 1500 x 1000 with maxWidth 1000 scales by 0.667 to 1000 x 666.
        float scale = 1f;
        if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
            scale = Math.min(scale, (float) maxWidth / bitmap.getWidth());
        }
        if (maxHeight > 0 && bitmap.getHeight() > maxHeight) {
            scale = Math.min(scale, (float) maxHeight / bitmap.getHeight());
        }
        if (scale < 1f) {
            // Math.max keeps each side at least one pixel, because createScaledBitmap rejects a
            // width or height of zero.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }

    public static String hashKeyForDisk(String key) {
        try {
            // Produces the MD5 of the key's bytes in the platform charset as 32 lowercase hex
            // digits. %02x prints a negative byte as two digits, so -1 gives "ff".
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest(key.getBytes())) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Falls back to the decimal hashCode, which may be negative and so start with a minus
            // sign.
            return String.valueOf(key.hashCode());
        }
    }

    /**
     * The rotation in degrees recorded in the image's EXIF data, 0 when none.
     */
    public static int readPictureDegree(String path) {
        try {
            // Orientations other than the three pure rotations, including mirrored ones, count as
            // 0. A file that cannot be read also gives 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // A null bitmap or a zero angle returns the argument itself, not a copy.
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // createBitmap fits the rotated bounds, so 90 or 270 degrees swap width and height.
        // Filtering set to true smooths the resampled pixels.
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
