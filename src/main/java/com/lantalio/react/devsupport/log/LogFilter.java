package com.lantalio.react.devsupport.log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Which log tags are kept: every tag known here starts cared for; an unknown tag is kept.
 */
public class LogFilter {

    private Map<String, Boolean> careTags = new LinkedHashMap<>();

    public LogFilter() {
        for (String tag : new String[]{"YRN", "TIMER", "NATIVE->JS", "JS->NATIVE", "ReactHelper"}) {
            careTags.put(tag, true);
        }
    }

    public Map<String, Boolean> getCareTags() {
        return careTags;
    }

    public void setCareTags(Map<String, Boolean> careTags) {
        this.careTags = careTags;
    }

    public void setCareTag(String tag, boolean care) {
        careTags.put(tag, care);
    }

    public boolean isCared(String tag) {
        Boolean care = tag == null ? null : careTags.get(tag);
        return care == null || care;
    }
}
