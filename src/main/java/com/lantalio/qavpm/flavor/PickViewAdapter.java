/*
 * Holds three optional lists that steer view picking: keys to handle first, keys to ignore, and
 * view classes to watch.
 */
package com.lantalio.qavpm.flavor;

import java.util.List;

public class PickViewAdapter {

    /**
     * 优先处理的viewKey列表
     */
    private List<String> mHighPriorityKeys;

    /**
     * 需要关注的View类型
     */
    private List<Class> mCareViewTypes;
    /**
     * 需要忽略的viewKey列表
     */
    private List<String> mIgnoreKeys;

    public List<String> getHighPriorityKeys() {
        return mHighPriorityKeys;
    }

    public void setHighPriorityKeys(List<String> highPriorityKeys) {
        this.mHighPriorityKeys = highPriorityKeys;
    }

    public List<Class> getCareViewTypes() {
        return mCareViewTypes;
    }

    public void setCareViewTypes(List<Class> careViewTypes) {
        this.mCareViewTypes = careViewTypes;
    }

    /**
     * Matches by exact class through equals, so subclasses of a listed type do not match; a null
     * list means no match.
     */
    public boolean containsThisClass(Class clazz) {
        return mCareViewTypes != null && mCareViewTypes.contains(clazz);
    }

    /**
     * Like the other checks, a list that was never set answers false rather than throwing.
     */
    public boolean containsThisKey(String key) {
        return mHighPriorityKeys != null && mHighPriorityKeys.contains(key);
    }

    public boolean ignoreThisKey(String key) {
        return mIgnoreKeys != null && mIgnoreKeys.contains(key);
    }

    public List<String> getIgnoreKeys() {
        return mIgnoreKeys;
    }

    public void setIgnoreKeys(List<String> ignoreKeys) {
        this.mIgnoreKeys = ignoreKeys;
    }
}
