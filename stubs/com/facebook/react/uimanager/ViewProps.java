// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.uimanager;

/**
 * Names of the props the page's script sets on views.
 */
public class ViewProps {
    public static final String BACKGROUND_COLOR = "backgroundColor";
    public static final String COLOR = "color";
    public static final String FONT_SIZE = "fontSize";
    public static final String FONT_WEIGHT = "fontWeight";
    public static final String FONT_STYLE = "fontStyle";
    public static final String FONT_FAMILY = "fontFamily";
    public static final String LINE_HEIGHT = "lineHeight";
    public static final String NUMBER_OF_LINES = "numberOfLines";
    public static final String ELLIPSIZE_MODE = "ellipsizeMode";
    public static final String TEXT_ALIGN = "textAlign";
    public static final String TEXT_SHADOW_OFFSET = "textShadowOffset";
    public static final String TEXT_SHADOW_RADIUS = "textShadowRadius";
    public static final String TEXT_SHADOW_COLOR = "textShadowColor";
}
