/*
 * Builds a JSON array that describes the app's bundled native libraries. Each requested name is
 * resolved to lib<name>.so in nativeLibraryDir and, if the file exists, reported with its name,
 * size, path, last-modified time and MD5. Missing libraries are skipped, and any error while
 * building the array makes analyze return an empty string.
 */
package com.lantalio.react.utils;

import android.app.Application;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvabex.core.log.Timber;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

public class SoFileAnalyzer {

    /**
     * Names omit the lib prefix and the .so suffix, so "foo" looks for libfoo.so; an empty
     * argument list yields "[]".
     */
    public static String analyze(Application app, String... soList) {
        String result;
        try {
            JSONArray ja = new JSONArray(soList.length);
            for (String so : soList) {
                File soFile = tryFindSoFile(app, so);
                if (soFile == null || !soFile.exists()) {
                    continue;
                }

                // md5 returns an empty string when reading fails, so the entry is still added,
                // with an empty hash.
                String md5 = md5(soFile);

                JSONObject jobj = new JSONObject();
                jobj.put("name", so);
                jobj.put("lenght", soFile.length());
                jobj.put("path", soFile.getAbsolutePath());
                jobj.put("lastModified", soFile.lastModified());
                jobj.put("md5", md5);
                ja.add(jobj);
            }

            result = ja.toJSONString();
        } catch (Throwable e) {
            Timber.e(e);
            result = "";
        }
        return result;
    }

    public static String md5(File file) {
        FileInputStream fis = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            byte[] buff = new byte[1024];
            int hasRead;
            // Reads in 1 KB chunks until read returns -1 at end of stream.
            while ((hasRead = fis.read(buff)) > 0) {
                md5.update(buff, 0, hasRead);
            }
            // Padded to 32 hex characters, keeping the leading zeros that BigInteger drops.
            // Returns "" when hashing fails.
            return String.format(Locale.US, "%032x", new BigInteger(1, md5.digest()));
        } catch (Exception e) {
            Timber.e(e, "MD5加密失败");
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (Throwable ignore) {
                }
            }
        }
        return "";
    }

    /**
     * Returns null when the file is absent or the application info lookup throws; analyze skips
     * the name in both cases.
     */
    private static File tryFindSoFile(Application app, String so) {
        File file = null;
        try {
            String nativeLibraryDir = app.getApplicationInfo().nativeLibraryDir;
            file = new File(nativeLibraryDir, String.format(Locale.US, "lib%s.so", so));
            if (!file.exists()) {
                file = null;
            }
        } catch (Throwable e) {
            Timber.e(e);
            file = null;
        }
        return file;
    }

}
