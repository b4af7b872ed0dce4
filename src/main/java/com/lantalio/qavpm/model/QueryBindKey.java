/*
 * Describes one binding to look up by its keys and key index and text settings; an array of these
 * is the payload of QueryBindInfoRequest.
 */
package com.lantalio.qavpm.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QueryBindKey implements Serializable {
    private static final long serialVersionUID = -945395833784401681L;
    public List<String> keys;
    public boolean mKeyIndex;
    public boolean mKeyText;
    public String keyIndex;
    public List<String> keyTexts;
    public List<String> descKeyTexts;
    public boolean manualPoint = false;

    public QueryBindKey() {
    }

    /**
     * The parameter order puts manualPoint before keyIndex, unlike the field order, so check call
     * sites when adding arguments.
     */
    public QueryBindKey(List<String> keys, boolean mKeyIndex, boolean mKeyText, boolean manualPoint, String keyIndex, List<String> keyTexts, List<String> descKeyTexts) {
        this.keys = keys;
        this.mKeyIndex = mKeyIndex;
        this.mKeyText = mKeyText;
        this.keyIndex = keyIndex;
        this.keyTexts = keyTexts;
        this.descKeyTexts = descKeyTexts;
        this.manualPoint = manualPoint;
    }

    /**
     * Wraps a single key in a new one-element list, sets both flags to false, leaves the other
     * fields null and keeps manualPoint at its default false. A null key still gives a list of
     * size one.
     */
    public QueryBindKey(String key) {
        List<String> keys = new ArrayList<>();
        keys.add(key);
        this.keys = keys;
        this.mKeyIndex = false;
        this.mKeyText = false;
        this.keyIndex = null;
        this.keyTexts = null;
        this.descKeyTexts = null;
    }
}
