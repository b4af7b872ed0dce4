/*
 * Registry of offline packages, keyed by hybridId in a concurrent map that reload rebuilds as a
 * whole. reload copies every top-level .qp asset into files/qp/assets and reads each copy, then
 * each .qp file directly in files/qp, by opening it as a zip and parsing its manifest.json. It
 * keeps the highest version for each id and swaps the result in. install copies a downloaded file
 * into files/qp and reloads. The lookups by id, getHybridInfos and getResByUrl call ensureLoaded
 * first, so the first query loads the packages once a context is known.
 */
package com.lantalio.hy.res;

import android.content.Context;
import android.content.res.AssetManager;
import android.webkit.WebResourceResponse;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.res.logger.Timber;
import com.lantalio.hy.res.model.HybridInfo;
import com.lantalio.hy.res.utils.QunarUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The offline packages ("QP", zip files named *.qp) of the app: those shipped at the top of its
 * assets and those downloaded into files/qp. Of two packages with one hybridId the higher version
 * counts. getResByUrl answers a URL from the package file its manifest maps the URL to.
 */
public class HybridManager {

    private static final HybridManager sInstance = new HybridManager();

    private final Map<String, HybridInfo> mInfos = new ConcurrentHashMap<>();
    /**
     * Set only at the end of a reload, so lookups made before the first reload that had a context
     * trigger one.
     */
    private volatile boolean mLoaded;

    public static HybridManager getInstance() {
        return sInstance;
    }

    public static File getPackageDir(Context context) {
        return new File(QunarUtils.getAppDir(context), "files/qp");
    }

    public void ensureLoaded() {
        // Without a context from HyResInitializer nothing is loaded, and lookups see an empty map.
        if (!mLoaded && HyResInitializer.getContext() != null) {
            reload(HyResInitializer.getContext());
        }
    }

    /**
     * Reads every package again; asset packages are copied into files/qp/assets first, so all are
     * read as files.
     */
    public synchronized void reload(Context context) {
        Map<String, HybridInfo> infos = new ConcurrentHashMap<>();
        File dir = getPackageDir(context);
        File assetDir = new File(dir, "assets");
        AssetManager am = context.getAssets();
        try {
            // Lists only the top level of the assets, so packages in asset subfolders are not
            // read.
            String[] names = am.list("");
            if (names != null) {
                for (String name : names) {
                    if (name.endsWith(".qp")) {
                        File copy = new File(assetDir, name);
                        InputStream in = am.open(name);
                        try {
                            // The copy is rewritten on every reload, so it always matches the
                            // current asset.
                            copy(in, copy);
                        } finally {
                            in.close();
                        }
                        keepNewer(infos, read(copy));
                    }
                }
            }
        } catch (IOException e) {
            // A failure ends the asset pass, but the downloaded files below are still read.
            Timber.e(e);
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Only files directly in files/qp are read. The assets subfolder is a directory
                // and is skipped, so each asset copy is read once.
                if (f.isFile() && f.getName().endsWith(".qp")) {
                    keepNewer(infos, read(f));
                }
            }
        }
        // The new map is filled completely before the contents are replaced, so a reload that
        // finds nothing leaves the map empty.
        mInfos.clear();
        mInfos.putAll(infos);
        mLoaded = true;
    }

    /**
     * Installs a downloaded package file as files/qp/HYBRIDID.qp; false when it is no package.
     */
    public synchronized boolean install(Context context, File file) {
        // Reading the manifest first rejects a file that is not a zip or lacks manifest.json or a
        // hybridId before anything is written.
        HybridInfo info = read(file);
        if (info == null) {
            return false;
        }
        // Named by hybridId, so a newer download of one id overwrites its earlier file instead of
        // adding a second one.
        File target = new File(getPackageDir(context), info.hybridId + ".qp");
        try {
            InputStream in = new FileInputStream(file);
            try {
                copy(in, target);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Timber.e(e);
            return false;
        }
        // Every package is read again. An asset package of the same id with a higher version still
        // wins over this one.
        reload(context);
        return true;
    }

    public HybridInfo getHybridInfoById(String hybridId) {
        ensureLoaded();
        return hybridId == null ? null : mInfos.get(hybridId);
    }

    /**
     * The info of an id that has no package here: version 0.
     */
    public HybridInfo getDefaultHybridInfo(String hybridId) {
        // Neither stored in the map nor loaded. With version 0, an offered version of 1 or higher
        // passes the update check.
        return new HybridInfo(hybridId, 0);
    }

    public List<HybridInfo> getHybridInfos() {
        ensureLoaded();
        return new ArrayList<>(mInfos.values());
    }

    public JSONObject getExtraByHyId(String hybridId) {
        HybridInfo info = getHybridInfoById(hybridId);
        return info == null || info.getManifest() == null ? null : info.getManifest().getJSONObject("extra");
    }

    /**
     * The package file mapped to the URL (its query ignored), or null when no package has it.
     */
    public WebResourceResponse getResByUrl(String url) {
        if (url == null) {
            return null;
        }
        ensureLoaded();
        // The query is stripped: a/b.js?v=2 is looked up as a/b.js.
        int q = url.indexOf('?');
        String key = q < 0 ? url : url.substring(0, q);
        // The map's iteration order is not defined, so when two packages list the same key, either
        // one may answer.
        for (HybridInfo info : mInfos.values()) {
            JSONObject files = info.getManifest().getJSONObject("files");
            String entry = files == null ? null : files.getString(key);
            if (entry != null) {
                byte[] data = readEntry(new File(info.path), entry);
                // An entry that the manifest lists but the zip lacks falls through to the
                // remaining packages.
                if (data != null) {
                    return new WebResourceResponse(mimeType(entry), "utf-8", new ByteArrayInputStream(data));
                }
            }
        }
        return null;
    }

    private static void keepNewer(Map<String, HybridInfo> infos, HybridInfo info) {
        if (info != null) {
            HybridInfo old = infos.get(info.hybridId);
            // A strictly higher version wins, so at equal versions the package read first stays.
            // Assets are read first, so an asset copy beats a downloaded file of the same version.
            if (old == null || old.version < info.version) {
                infos.put(info.hybridId, info);
            }
        }
    }

    private static HybridInfo read(File file) {
        byte[] manifest = readEntry(file, "manifest.json");
        if (manifest == null) {
            return null;
        }
        try {
            JSONObject json = JSONObject.parseObject(new String(manifest, "UTF-8"));
            // getIntValue makes a missing version 0.
            HybridInfo info = new HybridInfo(json.getString("hybridId"), json.getIntValue("version"));
            info.path = file.getAbsolutePath();
            info.setManifest(json);
            info.setMd5(md5(file));
            // A manifest without a hybridId yields no package.
            return info.hybridId == null ? null : info;
        } catch (Exception e) {
            // Any failure in parsing or hashing is logged, and the file is skipped.
            Timber.e(e);
            return null;
        }
    }

    /**
     * Reads the whole entry into memory. Any IO failure, including a file that is not a zip,
     * returns null, just like a missing entry.
     */
    private static byte[] readEntry(File file, String name) {
        try {
            ZipFile zip = new ZipFile(file);
            try {
                ZipEntry entry = zip.getEntry(name);
                if (entry == null) {
                    return null;
                }
                InputStream in = zip.getInputStream(entry);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
                return out.toByteArray();
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // Two lowercase hex digits per byte, so the 16 bytes of MD5 give 32 characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static void copy(InputStream in, File target) throws IOException {
        // Creates files/qp, or files/qp/assets, the first time it is needed.
        target.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }

    private static String mimeType(String name) {
        // Chosen by the entry name's extension. .bundle is served as JavaScript, and any other
        // extension falls back to octet-stream.
        if (name.endsWith(".js") || name.endsWith(".bundle")) {
            return "application/javascript";
        } else if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (name.endsWith(".json")) {
            return "application/json";
        }
        return "application/octet-stream";
    }
}
