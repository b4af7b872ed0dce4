/*
 * Registers QPicker with React Native as "QPickerAndroid" and maps JS props onto it. Each
 * @ReactProp setter converts its value before calling the matching QPicker setter: it converts
 * units, turns keyword strings into Typeface, Gravity or TruncateAt constants, and fills defaults
 * for props that are not set. Many setters skip null or unknown values so the view keeps its
 * previous setting. textAlign and textAlignVertical are the exception: null restores the view's
 * default gravity.
 */
package com.lantalio.react.views.picker.qpicker;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewDefaults;
import com.facebook.react.uimanager.ViewProps;
import com.facebook.react.uimanager.annotations.ReactProp;

import javax.annotation.Nullable;

public class QPickerManager extends SimpleViewManager<QPicker> {

    public static final String REACT_CLASS = "QPickerAndroid";
    /**
     * Sentinel used as the default for fontSize and lineHeight, so a setter can tell a missing
     * prop from a real value.
     */
    public static final int UNSET = -1;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected QPicker createViewInstance(ThemedReactContext reactContext) {
        return new QPicker(reactContext);
    }

    @ReactProp(name = "items")
    public void setItems(QPicker view, ReadableArray items) {
        view.setItems(items);
    }

    @ReactProp(name = "selected")
    public void setSelected(QPicker view, int selectedItemIndex) {
        view.setSelected(selectedItemIndex);
    }

    @ReactProp(name = "selectable")
    public void setSelectable(QPicker view, boolean isSelectable) {
        view.setTextIsSelectable(isSelectable);
    }

    /**
     * A missing or cleared size gives -1, which becomes ViewDefaults.FONT_SIZE_SP; QPicker then
     * applies the number as dip.
     */
    @ReactProp(name = ViewProps.FONT_SIZE, defaultFloat = UNSET)
    public void setFontSize(QPicker view, float fontSize) {
        final float fontSizeDip = fontSize == UNSET ? ViewDefaults.FONT_SIZE_SP : fontSize;
        view.setFontSize(fontSizeDip);
    }

    @ReactProp(name = ViewProps.COLOR)
    public void setColor(QPicker view, @Nullable Integer color) {
        if (null != color) {
            view.setTextColor(color);
        }
    }

    @ReactProp(name = ViewProps.BACKGROUND_COLOR)
    public void setBackgroundColor(QPicker view, @Nullable Integer backgroundColor) {
        if (null != backgroundColor) {
            view.setPickerBackgroundColor(backgroundColor);
        }
    }

    @ReactProp(name = ViewProps.FONT_FAMILY)
    public void setFontFamily(QPicker view, String fontFamily) {
        if (!TextUtils.isEmpty(fontFamily)) {
            view.setFontFamily(fontFamily);
        }
    }

    /**
     * "bold" or a numeric weight of 500 or more maps to BOLD; "normal" or 100 to 400 maps to
     * NORMAL; anything else, including null, leaves -1. For example, "300" parses to 300, which is
     * neither bold nor "normal", is not -1 and is below 500, so NORMAL. "350" parses to -1 and so
     * yields -1.
     */
    @ReactProp(name = ViewProps.FONT_WEIGHT)
    public void setFontWeight(QPicker view, @Nullable String fontWeightString) {
        int fontWeightNumeric =
                fontWeightString != null ? parseNumericFontWeight(fontWeightString) : -1;
        int fontWeight =
                fontWeightNumeric >= 500 || "bold".equals(fontWeightString)
                        ? Typeface.BOLD
                        : ("normal".equals(fontWeightString)
                        ? Typeface.NORMAL
                        : (fontWeightNumeric != -1
                        ? (fontWeightNumeric < 500 ? Typeface.NORMAL : Typeface.BOLD)
                        : -1));
        // The null typeface makes QPicker keep its current family and change only the style.
        view.setTypeface(null, fontWeight);
    }

    @ReactProp(name = ViewProps.FONT_STYLE)
    public void setFontStyle(QPicker view, String fontStyleString) {
        // Only "italic" and "normal" change the style; any other value leaves the typeface
        // untouched.
        int fontStyle = -1;
        if ("italic".equals(fontStyleString)) {
            fontStyle = Typeface.ITALIC;
        } else if ("normal".equals(fontStyleString)) {
            fontStyle = Typeface.NORMAL;
        }
        if (fontStyle != -1) {
            view.setTypeface(null, fontStyle);
        }
    }

    /**
     * The first digit minus '0' gives the hundreds, so "700" becomes 7 * 100 = 700, while "070"
     * fails the first-digit check and "750" fails the suffix check.
     */
    private int parseNumericFontWeight(String fontWeightString) {
        // Accepts only "100".."900"; anything else yields -1
        return fontWeightString.length() == 3 && fontWeightString.endsWith("00") &&
                fontWeightString.charAt(0) <= '9' && fontWeightString.charAt(0) >= '1'
                ? 100 * (fontWeightString.charAt(0) - '0')
                : -1;
    }

    @ReactProp(name = "textDecorationLine")
    public void setTextDecorationLine(QPicker view, @Nullable String textDecorationLineString) {
        boolean isUnderlineTextDecorationSet = false;
        boolean isLineThroughTextDecorationSet = false;

        if (textDecorationLineString != null) {
            // Tokens are split on single spaces, so "underline line-through" sets both flags and
            // any other token is ignored.
            for (String textDecorationLineSubString : textDecorationLineString.split(" ")) {
                if ("underline".equals(textDecorationLineSubString)) {
                    isUnderlineTextDecorationSet = true;
                } else if (
                        "line-through".equals(textDecorationLineSubString)) {
                    isLineThroughTextDecorationSet = true;
                }
            }
        }
    }

    /**
     * Width and height are converted from dip to pixels, and a missing or null key counts as 0.
     * The offset is sent only when both are above zero, so {width: 2, height: 0} is dropped, which
     * matches QPicker's own all-positive shadow rule.
     */
    @ReactProp(name = ViewProps.TEXT_SHADOW_OFFSET)
    public void setTextShadowOffset(QPicker view, @Nullable ReadableMap offsetMap) {
        float width = 0f;
        float height = 0f;
        if (null != offsetMap) {
            if (offsetMap.hasKey("width") && !offsetMap.isNull("width")) {
                width = PixelUtil.toPixelFromDIP(offsetMap.getDouble("width"));
            }
            if (offsetMap.hasKey("height") && !offsetMap.isNull("height")) {
                height = PixelUtil.toPixelFromDIP(offsetMap.getDouble("height"));
            }
        }
        if (width > 0 && height > 0) {
            view.setTextShadowOffset(width, height);
        }
    }

    @ReactProp(name = ViewProps.TEXT_SHADOW_RADIUS, defaultInt = 1)
    public void setTextShadowRadius(QPicker view, float textShadowRadius) {
        view.setTextShadowRadius(textShadowRadius);
    }

    /**
     * A cleared color falls back to 0x55000000; the shadow still appears only once the offset and
     * radius are positive.
     */
    @ReactProp(customType = "Color", name = ViewProps.TEXT_SHADOW_COLOR, defaultInt = 0x55000000)
    public void setTextShadowColor(QPicker view, int textShadowColor) {
        view.setTextShadowColor(textShadowColor);
    }

    @ReactProp(name = "placeholder")
    public void setPlaceHolder(QPicker view, String text) {
    }

    /**
     * A cleared prop passes UNSET (-1) straight through to the wheel's line height.
     */
    @ReactProp(name = ViewProps.LINE_HEIGHT, defaultInt = UNSET)
    public void setLineHeight(QPicker view, int lineHeight) {
        view.setLineHeight(lineHeight);
    }

    /**
     * Null or "auto" sends NO_GRAVITY, which QPicker replaces with its captured default horizontal
     * gravity. Unknown strings leave the alignment unchanged.
     */
    @ReactProp(name = ViewProps.TEXT_ALIGN)
    public void setTextAlign(QPicker view, String textAlign) {
        if (textAlign == null || "auto".equals(textAlign)) {
            view.setGravityHorizontal(Gravity.NO_GRAVITY);
        } else if ("left".equals(textAlign)) {
            view.setGravityHorizontal(Gravity.LEFT);
        } else if ("right".equals(textAlign)) {
            view.setGravityHorizontal(Gravity.RIGHT);
        } else if ("center".equals(textAlign)) {
            view.setGravityHorizontal(Gravity.CENTER_HORIZONTAL);
        } else if ("justify".equals(textAlign)) {
            // Gravity has no justify; fall back to left alignment
            view.setGravityHorizontal(Gravity.LEFT);
        }
    }

    /**
     * 0 means no line limit. Ellipsizing is always set to END here, so whichever of numberOfLines
     * and ellipsizeMode is applied later decides the truncation.
     */
    @ReactProp(name = ViewProps.NUMBER_OF_LINES, defaultInt = Integer.MAX_VALUE)
    public void setNumberOfLines(QPicker view, int numberOfLines) {
        view.setMaxLines(numberOfLines == 0 ? Integer.MAX_VALUE : numberOfLines);
        view.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * "head", "middle" and "tail" map to START, MIDDLE and END; any other value, or null, leaves
     * the current ellipsizing.
     */
    @ReactProp(name = ViewProps.ELLIPSIZE_MODE)
    public void setLineBreakMode(QPicker view, @Nullable String ellipsizeMode) {
        if (ellipsizeMode != null) {
            if (ellipsizeMode.equals("head")) {
                view.setEllipsize(TextUtils.TruncateAt.START);
            } else if (ellipsizeMode.equals("middle")) {
                view.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            } else if (ellipsizeMode.equals("tail")) {
                view.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    }

    /**
     * Null or "auto" restores the captured default vertical gravity; unknown strings leave it
     * unchanged.
     */
    @ReactProp(name = "textAlignVertical")
    public void setTextAlignVertical(QPicker view, @Nullable String textAlignVertical) {
        if (textAlignVertical == null || "auto".equals(textAlignVertical)) {
            view.setGravityVertical(Gravity.NO_GRAVITY);
        } else if ("top".equals(textAlignVertical)) {
            view.setGravityVertical(Gravity.TOP);
        } else if ("bottom".equals(textAlignVertical)) {
            view.setGravityVertical(Gravity.BOTTOM);
        } else if ("center".equals(textAlignVertical)) {
            view.setGravityVertical(Gravity.CENTER_VERTICAL);
        }
    }
}
