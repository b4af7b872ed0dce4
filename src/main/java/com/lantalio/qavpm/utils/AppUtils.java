/*
 * Static helpers that read app facts from PackageManager and the system (signing certificate, APK
 * path, version code, SDK level), hash bytes or files to hex strings, open URLs and kill the
 * current process. UpdateManager combines several of them to describe the installed build. Most
 * methods catch failures, log them and return a fallback: an empty array, an empty string or -1.
 */
package com.lantalio.qavpm.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.lantalio.qavpm.logger.Timber;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class AppUtils {

    public static byte[] getSignKey(Context ctx) {
        byte[] result;
        try {

            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is used. On any failure the result is an empty array, which
            // sha1 still hashes.
            result = pInfo.signatures[0].toByteArray();
        } catch (Exception e) {
            result = new byte[0];
            Timber.e(e, "获取签名失败");
        }

        return result;
    }

    public static String getSignKeyWithSHA1(Context ctx) {
        byte[] sk = AppUtils.getSignKey(ctx);
        String sha1 = AppUtils.sha1(sk);
        Timber.i("获取签名的SHA1: %s", sha1);
        return sha1;
    }

    public static String md5(byte[] bytes) {
        String result = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(bytes);
            byte[] data = md5.digest();

            // Signum 1 keeps the digest positive, and toString(16) drops leading zero digits. So a
            // digest starting with byte 0x0a gives a string starting with "a" that is shorter than
            // 32 characters.
            BigInteger bi = new BigInteger(1, data);
            result = bi.toString(16);
        } catch (Exception e) {
            Timber.e(e, "MD5加密失败");
        }
        // An empty string here means the digest could not be computed.
        return result;
    }

    /**
     * 生成SHA签名
     */
    public static String sha1(byte[] info) {
        String result = "";
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(info);
            byte[] data = sha1.digest();

            BigInteger bi = new BigInteger(1, data);
            // As in md5, leading zeros are dropped, so the result can be shorter than 40 hex
            // characters.
            result = bi.toString(16);
        } catch (Exception e) {
            Timber.e(e, "SHA1加密失败");
        }
        return result;
    }

    public static String md5(File file) {
        String result = "";
        FileInputStream input = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            input = new FileInputStream(file);
            byte[] buff = new byte[1024];
            int hasRead;
            // Reads 1 KB at a time and hashes only the bytes actually read, so a final partial
            // chunk is counted correctly.
            while ((hasRead = input.read(buff)) > 0) {
                md5.update(buff, 0, hasRead);
            }
            byte[] data = md5.digest();

            BigInteger bi = new BigInteger(1, data);
            result = bi.toString(16);
        } catch (Exception e) {
            Timber.e(e, "MD5加密失败");
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Throwable ignored) {
            }
        }
        return result;
    }

    public static String getInstallPackagePath(Context cxt) {
        // Returns the path of the APK the app was installed from, looked up through the
        // application context.
        return cxt.getApplicationContext().getPackageResourcePath();
    }

    /**
     * 返回当前安装包的MD5
     */
    public static String getPackageMD5(Context cxt) {
        String packagePath = getInstallPackagePath(cxt);
        // The whole APK file is read, so this takes time proportional to its size on the calling
        // thread.
        String md5 = md5(new File(packagePath));
        Timber.i("当前App安装包信息 Path: %s, MD5: %s", packagePath, md5);
        return md5;
    }

    public static int getVersionCode(Context context) {
        int versionCode;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi;
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // -1 stands for a failed package lookup.
            versionCode = -1;
            Timber.e(e, "获取不到VersionCode");
        }

        return versionCode;
    }

    public static String getOSVersion() {
        String osVersion;
        try {
            osVersion = String.valueOf(Build.VERSION.SDK_INT);
        } catch (Throwable t) {
            osVersion = "-1";
            Timber.e(t, "获取不到VersionCode");
        }

        return osVersion;
    }

    public static void exit() {
        // Kills the current process at once, without running activity or service shutdown
        // callbacks.
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    public static void openUrl(Context ctx, String url) {
        // Null or empty URLs are ignored; otherwise the system picks an app to view the parsed
        // URI.
        if (!TextUtils.isEmpty(url)) {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
