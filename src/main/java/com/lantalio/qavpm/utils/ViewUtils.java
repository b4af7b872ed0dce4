/*
 * Sets a view's visibility from a flag or from whether its text is empty: the setOrGone pair uses
 * GONE, which frees the view's space, and setOrHide uses INVISIBLE, which keeps it.
 */
package com.lantalio.qavpm.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class ViewUtils {

    public static void setOrGone(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setOrGone(TextView view, String text) {
        // Null and empty text both hide the view.
        view.setText(text);
        setOrGone(view, !TextUtils.isEmpty(text));
    }

    public static void setOrHide(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public static void setOrHide(TextView view, String text) {
        view.setText(text);
        setOrHide(view, !TextUtils.isEmpty(text));
    }
}
