package com.lantalio.qav.uelog;

import android.view.View;

/**
 * Values the host sets on its views for the SDK: a custom key, a key suffix for the xpath, a
 * custom text, a checked state, and a mark that a view group is a list.
 */
public class QAVOpenApi {

    private static final int KEY_CUSTOM_KEY = IDUtils.fakeGenId();
    private static final int KEY_KEY = IDUtils.fakeGenId();
    private static final int KEY_CUSTOM_TEXT = IDUtils.fakeGenId();
    private static final int KEY_CHECKED_STATE = IDUtils.fakeGenId();
    private static final int KEY_LIST_VIEW = IDUtils.fakeGenId();

    public static void setCustomKey(View view, String customKey) {
        view.setTag(KEY_CUSTOM_KEY, customKey);
    }

    public static String getCustomKey(View view) {
        return (String) view.getTag(KEY_CUSTOM_KEY);
    }

    public static void setKey(View view, String key) {
        view.setTag(KEY_KEY, key);
    }

    public static String getKey(View view) {
        return (String) view.getTag(KEY_KEY);
    }

    public static void setCustomText(View view, String text) {
        view.setTag(KEY_CUSTOM_TEXT, text);
    }

    public static String getCustomText(View view) {
        return (String) view.getTag(KEY_CUSTOM_TEXT);
    }

    public static void setCheckedViewState(View view, String state) {
        view.setTag(KEY_CHECKED_STATE, state);
    }

    public static String getCheckedViewState(View view) {
        return (String) view.getTag(KEY_CHECKED_STATE);
    }

    public static void setListView(View view, boolean isList) {
        view.setTag(KEY_LIST_VIEW, isList);
    }

    public static boolean isListView(View view) {
        return Boolean.TRUE.equals(view.getTag(KEY_LIST_VIEW));
    }
}
