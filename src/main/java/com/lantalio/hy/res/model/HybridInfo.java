package com.lantalio.hy.res.model;

import com.alibaba.fastjson.JSONObject;

/**
 * One offline package ("QP"): a zip file whose manifest.json names its hybridId, version, extra
 * settings and the URL each of its files stands for.
 */
public class HybridInfo {

    public String hybridId;
    public int version;
    /** The package file. */
    public String path;
    /** Where a newer package can be downloaded (set from an update answer). */
    public String url;

    private String md5;
    private JSONObject manifest;

    public HybridInfo() {
    }

    public HybridInfo(String hybridId, int version) {
        this.hybridId = hybridId;
        this.version = version;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public JSONObject getManifest() {
        return manifest;
    }

    public void setManifest(JSONObject manifest) {
        this.manifest = manifest;
    }

    /**
     * The manifest without its file list.
     */
    public JSONObject getManifestJsonExclusiveFiles() {
        JSONObject json = new JSONObject();
        if (manifest != null) {
            json.putAll(manifest);
            json.remove("files");
        }
        return json;
    }
}
