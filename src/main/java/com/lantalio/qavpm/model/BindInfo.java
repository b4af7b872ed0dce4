/*
 * Holds one element binding on the client, combining the fields the server returned with local
 * statistics, weak view and bitmap references, and the section list. copyFrom fills it from a
 * QueryBindInfoResponse.BindInfo and returns this, so it can be chained after the constructor.
 * buildRequest turns it into the SaveBindInfoRequest.BindInfo sent when saving. indexOfSetions
 * looks up section in the sections array, which copyFrom never sets, so sections has to be
 * assigned separately before a lookup can find anything.
 */
package com.lantalio.qavpm.model;

import android.graphics.Bitmap;
import android.view.View;

import com.lantalio.qavpm.model.request.SaveBindInfoRequest;
import com.lantalio.qavpm.model.response.QueryBindInfoResponse;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

public class BindInfo implements Serializable {
    private static final long serialVersionUID = -7308998003116234543L;
    public List<String> keys;
    public boolean isFavorite;
    public int[] pv;
    public int[] uv;
    public boolean mKeyIndex;
    public boolean mKeyText;
    public boolean respBind;
    public String keyIndex;
    public List<String> keyTexts;
    public String[] recentLabel;
    public int[] recentPv;
    public int[] recentUv;
    public int flag;
    public String section;
    public String title;
    public String remark;
    public boolean showFavorite;
    public boolean needUploadPic;
    /**
     * bindPic and bindView are weak references, so the bitmap or view can be collected at any
     * time; check get() for null before using either.
     */
    public WeakReference<Bitmap> bindPic;
    public WeakReference<View> bindView;
    public String actionId;
    public String[] label;
    public String[] sections;
    public String picUrl;
    public List<String> descKeyTexts;
    public boolean manualPoint;

    /**
     * Copies by reference, so the lists and arrays are shared with the response object, and
     * changing one changes the other. picUrl, sections, bindPic and bindView are not touched and
     * keep their current values.
     */
    public BindInfo copyFrom(QueryBindInfoResponse.BindInfo bindInfo) {
        this.keys = bindInfo.keys;
        this.isFavorite = bindInfo.isFavorite;
        this.flag = bindInfo.flag;
        this.section = bindInfo.section;
        this.title = bindInfo.title;
        this.remark = bindInfo.remark;
        this.showFavorite = bindInfo.showFavorite;
        this.needUploadPic = bindInfo.needUploadPic;
        this.label = bindInfo.label;
        this.pv = bindInfo.pv;
        this.uv = bindInfo.uv;
        this.mKeyIndex = bindInfo.mKeyIndex;
        this.mKeyText = bindInfo.mKeyText;
        this.keyIndex = bindInfo.keyIndex;
        this.keyTexts = bindInfo.keyTexts;
        this.recentLabel = bindInfo.recentLabel;
        this.recentPv = bindInfo.recentPv;
        this.recentUv = bindInfo.recentUv;
        this.descKeyTexts = bindInfo.descKeyTexts;
        this.actionId = bindInfo.actionId;
        // respBind takes the response's manualPoint value, the same value as the next line.
        this.respBind = bindInfo.manualPoint;
        this.manualPoint = bindInfo.manualPoint;
        return this;
    }

    /**
     * Only these fields go into the save payload; pv, uv, the labels, showFavorite, needUploadPic
     * and actionId stay on the client. picUrl is read from this object, not from any response, so
     * it must be set before building.
     */
    public SaveBindInfoRequest.BindInfo buildRequest() {
        SaveBindInfoRequest.BindInfo info = new SaveBindInfoRequest.BindInfo();
        info.keys = keys;
        info.isFavorite = isFavorite;
        info.flag = flag;
        info.section = section;
        info.title = title;
        info.remark = remark;
        info.picUrl = picUrl;
        info.mKeyIndex = mKeyIndex;
        info.mKeyText = mKeyText;
        info.keyIndex = keyIndex;
        info.keyTexts = keyTexts;
        info.descKeyTexts = descKeyTexts;
        info.manualPoint = manualPoint;
        return info;
    }

    public int indexOfSetions() {
        return indexOfSetions(section);
    }

    /**
     * Returns the position of section in sections, or 0 when either is null or nothing matches, so
     * a miss looks the same as a match at index 0. Example: with sections {"A","B"}, "B" gives 1
     * and "C" gives 0.
     */
    public int indexOfSetions(String section) {
        if (section == null || sections == null) {
            return 0;
        }
        for (int i = 0; i < sections.length; i++) {
            if (section.equals(sections[i])) return i;
        }
        return 0;
    }
}
