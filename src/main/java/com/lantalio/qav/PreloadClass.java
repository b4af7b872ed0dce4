package com.lantalio.qav;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

/**
 * Names the window a view lives in, and the image URL an image view shows.
 */
public class PreloadClass {

    /**
     * "Activity" for an activity's own window, "Popup" for a popup window, else "Dialog".
     */
    public static String getDecorName(View view) {
        View root = view.getRootView();
        Activity activity = findActivity(view.getContext());
        View content = root.findViewById(android.R.id.content);
        // Window frame views carry the window's own context; the page's views carry the activity.
        if (activity == null && content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
            activity = findActivity(((ViewGroup) content).getChildAt(0).getContext());
        }
        if (activity != null && activity.getWindow() != null && activity.getWindow().peekDecorView() == root) {
            return "Activity";
        }
        if (root.getClass().getName().contains("Popup")) {
            return "Popup";
        }
        return "Dialog";
    }

    /**
     * Image loaders keep the URL they load as the view's tag (a Uri or an http(s) string).
     */
    public static CharSequence getImageUrl(View view) {
        Object tag = view.getTag();
        if (tag instanceof Uri) {
            return tag.toString();
        }
        if (tag instanceof String && ((String) tag).startsWith("http")) {
            return (String) tag;
        }
        return null;
    }

    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
