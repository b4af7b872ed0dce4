/*
 * Wraps one SharedPreferences file per instance, opened in private mode, and uses a fixed default
 * name when the caller passes a null or empty name. Every write builds a fresh Editor and commits
 * it through the shared apply helper, and blank keys are ignored before any editor is made. Reads
 * catch any exception and return the caller's default instead. append and clean are built on top
 * of getString/putString and getAll. Two Storage objects opened with the same name read and write
 * the same preferences file.
 */
package com.lantalio.qavpm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

/**
 * 基于SharedPreferences.
 */
public class Storage {
    /**
     * Used as the file name only when newStorage receives a null or empty spName.
     */
    private String PREFERENCE_NAME = "_QAV_LOG_";

    private Context context;
    private SharedPreferences sharedPreferences = null;

    /**
     * Private so that instances come only from the newStorage factories; the preferences file is
     * opened once here and reused by every call.
     */
    private Storage(Context context, String spName) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(TextUtils.isEmpty(spName) ? PREFERENCE_NAME : spName, Context.MODE_PRIVATE);
    }

    public static Storage newStorage(Context context) {
        return newStorage(context, null);
    }

    /**
     * Each call creates a new wrapper and opens the file again; a null or empty spName selects
     * PREFERENCE_NAME.
     */
    public static Storage newStorage(Context context, String spName) {
        return new Storage(context, spName);
    }

    /**
     * A null or empty value is dropped silently, so this can't overwrite a key with "" and the old
     * value stays; use remove to clear a key.
     */
    public void putString(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            apply(editor);
        }
    }

    /**
     * The single commit point for all writers: apply updates the in-memory map at once and writes
     * to disk in the background, so a read straight after sees the new value.
     */
    private void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }

    /**
     * Only the key is checked, so false, 0 and other zero values are stored normally by this and
     * the other primitive setters.
     */
    public void putBoolean(String key, boolean value) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            apply(editor);
        }
    }

    public void putInt(String key, int value) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(key, value);
            apply(editor);
        }
    }

    public void putLong(String key, long value) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(key, value);
            apply(editor);
        }
    }

    public void putFloat(String key, float value) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putFloat(key, value);
            apply(editor);
        }
    }

    /**
     * Unlike putString, the set itself is not checked before it is written.
     */
    public void putStringSet(String key, Set<String> value) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putStringSet(key, value);
            apply(editor);
        }
    }

    public void remove(String key) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(key);
            apply(editor);
        }
    }

    /**
     * Any exception during the lookup is reported as the key being absent.
     */
    public boolean contains(String key) {
        boolean result = false;
        try {
            result = sharedPreferences.contains(key);
        } catch (Exception e) {
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getAll() {
        return (Map<String, Object>) sharedPreferences.getAll();
    }

    /**
     * If the key holds another type, for example an int, getString throws ClassCastException; it
     * is caught and defValue comes back. The other getters work the same way.
     */
    public String getString(String key, String defValue) {
        String result = defValue;
        try {
            result = sharedPreferences.getString(key, defValue);
        } catch (Exception e) {
        }
        return result;
    }

    public Set<String> getStringSet(String key, Set<String> defValue) {
        Set<String> result = defValue;
        try {
            result = sharedPreferences.getStringSet(key, defValue);
        } catch (Exception e) {
        }
        return result;
    }

    public boolean getBoolean(String key, boolean defValue) {
        boolean result = defValue;
        try {
            result = sharedPreferences.getBoolean(key, defValue);
        } catch (Exception e) {
        }
        return result;
    }

    public long getLong(String key, long defValue) {
        long result = defValue;
        try {
            result = sharedPreferences.getLong(key, defValue);
        } catch (Exception e) {
        }
        return result;
    }

    public int getInt(String key, int defValue) {
        int result = defValue;
        try {
            result = sharedPreferences.getInt(key, defValue);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * With "ab" stored, append(key, "c") stores "abc". When nothing is stored, the stored string
     * is empty or the key holds a non-string (getString falls back to null), value is written on
     * its own. putString then drops an empty value.
     */
    public void append(String key, String value) {
        String str = getString(key, null);
        if (!TextUtils.isEmpty(str)) {
            putString(key, str + value);
        } else if (value != null) {
            putString(key, String.valueOf(value));
        }
    }

    /**
     * Removes every current key in one editor and one apply; an empty file skips creating an
     * editor at all.
     */
    public void clean() {
        Map<String, ?> map = sharedPreferences.getAll();
        if (map != null && !map.isEmpty()) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            for (String key : map.keySet()) {
                editor.remove(key);
            }
            apply(editor);
        }
    }
}
