/*
 * Wraps one WheelView in a horizontal LinearLayout and gives a React Native view manager setters
 * for its items, selection, text style, shadow and alignment. When the user settles on an item,
 * the wheel's listener sends a PickerItemSelectEvent through the UIManagerModule event dispatcher
 * and records the index in mSelectedItemIndex, which setItems and setSelected also read. The three
 * shadow setters each store one value and then reapply the shadow as a whole. The gravity setters
 * fall back to defaults captured once at construction.
 */
package com.lantalio.react.views.picker.qpicker;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.views.picker.events.PickerItemSelectEvent;
import com.lantalio.react.views.picker.wheel.ArrayWheelAdapter;
import com.lantalio.react.views.picker.wheel.OnItemSelectedListener;
import com.lantalio.react.views.picker.wheel.WheelAdapter;
import com.lantalio.react.views.picker.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class QPicker extends LinearLayout {

    private static final String PICKER_ITEM_LABEL_LEY = "label";

    private WheelView mPickerView;
    /**
     * Last index chosen by the user or by setSelected; setItems hands it to each new adapter so a
     * rebuilt list keeps its position.
     */
    private int mSelectedItemIndex;

    /**
     * Shadow parts arrive through separate setters, so they are kept here until setTextShadow can
     * apply them together.
     */
    private float mTextShadowOffsetDx = 0f;
    private float mTextShadowOffsetDy = 0;
    private float mTextShadowRadius = 0;
    private int mTextShadowColor = 0;

    /**
     * Gravity bits the WheelView starts with, read once in initPickerGravity so that a NO_GRAVITY
     * request can restore them.
     */
    private int mDefaultGravityHorizontal;
    private int mDefaultGravityVertical;

    public QPicker(Context context) {
        super(context);
        init(context);
    }

    /**
     * The context must be a ReactContext, because the listener setup casts it. Gravity defaults
     * can only be read after the WheelView has been created.
     */
    private void init(Context context) {
        setOrientation(HORIZONTAL);
        mPickerView = new WheelView(context);
        mPickerView.setCyclic(false);
        initListener((ReactContext) context);
        addView(mPickerView);
        initPickerGravity();
    }

    private void initPickerGravity() {
        // RELATIVE_HORIZONTAL_GRAVITY_MASK covers the left/right bits and the relative-direction
        // flag, so a START or END default is kept as well.
        mDefaultGravityHorizontal = mPickerView.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
        mDefaultGravityVertical = mPickerView.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
    }

    private void initListener(final ReactContext context) {
        mPickerView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The event carries this view's React tag so JS can route it to the right
                // component; the index is stored after the event is sent.
                EventDispatcher eventDispatcher =
                        context.getNativeModule(UIManagerModule.class).getEventDispatcher();
                eventDispatcher.dispatchEvent(
                        new PickerItemSelectEvent(QPicker.this.getId(), index));
                mSelectedItemIndex = index;
            }
        });
    }

    /**
     * The shadow is applied only when dx, dy and radius are all above zero. For example, offset
     * (2, 2) with radius 0 changes nothing, and a later radius of 3 applies all three along with
     * the stored color.
     */
    private void setTextShadow() {
        if (mTextShadowOffsetDx > 0 && mTextShadowOffsetDy > 0 && mTextShadowRadius > 0) {
            mPickerView.setShadowLayer(mTextShadowRadius, mTextShadowOffsetDx, mTextShadowOffsetDy, mTextShadowColor);
        }
    }

    /**
     * Each entry is read as a map with a "label" string. Null or empty labels become a single
     * space. A null or empty array yields an adapter with no items.
     */
    public void setItems(ReadableArray items) {
        List<String> itemLabels = new ArrayList<>();
        if (null != items && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                String s = items.getMap(i).getString(PICKER_ITEM_LABEL_LEY);
                if (TextUtils.isEmpty(s)) {
                    s = " ";
                }
                itemLabels.add(s);
            }
        }
        // A fresh adapter is built on every call, starting at the currently recorded selection.
        WheelAdapter adapter = new ArrayWheelAdapter<String>(itemLabels, mSelectedItemIndex);
        mPickerView.setAdapter(adapter);
    }

    /**
     * Because the listener also updates mSelectedItemIndex, a prop that echoes back the index the
     * user just chose does not scroll the wheel again.
     */
    public void setSelected(int selectedItemIndex) {
        if (mSelectedItemIndex != selectedItemIndex) {
            mSelectedItemIndex = selectedItemIndex;
            mPickerView.setCurrentItem(selectedItemIndex);
        }
    }

    public void setFontSize(float fontSize) {
        // The size is interpreted in density-independent pixels.
        mPickerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
    }

    public void setMaxLines(int maxLines) {
        mPickerView.setMaxLines(maxLines);
    }

    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        mPickerView.setEllipsize(ellipsize);
    }

    public void setTextIsSelectable(boolean selectable) {
        mPickerView.setTextIsSelectable(selectable);
    }

    public void setTextColor(Integer textColor) {
        mPickerView.setTextColor(textColor);
    }

    public void setPickerBackgroundColor(int backgroundColor) {
        mPickerView.setBackgroundColor(backgroundColor);
    }

    /**
     * The family is looked up by name with NORMAL style; an empty name keeps the current typeface.
     */
    public void setFontFamily(String fontFamily) {
        Typeface updatedTypeface = null;
        if (!TextUtils.isEmpty(fontFamily)) {
            updatedTypeface = Typeface.create(fontFamily, Typeface.NORMAL);
        }

        if (null != updatedTypeface) {
            mPickerView.setTypeface(updatedTypeface);
        }
    }

    /**
     * A null typeface keeps the wheel's current one, or Typeface.DEFAULT if it has none, so only
     * the style changes.
     */
    public void setTypeface(Typeface typeface, int style) {
        Typeface existing = mPickerView.getTypeface();
        Typeface newTypeface = existing == null ? Typeface.DEFAULT : existing;
        if (typeface != null) newTypeface = typeface;

        if (null != newTypeface) {
            mPickerView.setTypeface(newTypeface, style);
        }
    }

    public void setLineHeight(int lineHeight) {
        mPickerView.setTextLineHeight(lineHeight);
    }

    /**
     * The offsets are expected in pixels; QPickerManager converts from dip before calling.
     */
    public void setTextShadowOffset(float dx, float dy) {
        mTextShadowOffsetDx = dx;
        mTextShadowOffsetDy = dy;
        setTextShadow();
    }

    public void setTextShadowRadius(float radius) {
        mTextShadowRadius = radius;
        setTextShadow();
    }

    public void setTextShadowColor(int color) {
        mTextShadowColor = color;
        setTextShadow();
    }

    /**
     * Both the absolute and the relative horizontal bits are cleared before the new value is ORed
     * in, so moving from LEFT to END cannot leave both set, and vertical bits are kept.
     */
    public void setGravityHorizontal(int gravity) {
        if (gravity == Gravity.NO_GRAVITY) {
            gravity = mDefaultGravityHorizontal;
        }
        mPickerView.setGravity((mPickerView.getGravity()
                & ~Gravity.HORIZONTAL_GRAVITY_MASK
                & ~Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) | gravity);
    }

    public void setGravityVertical(int gravity) {
        if (gravity == Gravity.NO_GRAVITY) {
            gravity = mDefaultGravityVertical;
        }

        // Only the vertical bits are replaced; horizontal alignment stays as it was.
        mPickerView.setGravity((mPickerView.getGravity() & ~Gravity.VERTICAL_GRAVITY_MASK) | gravity);
    }
}
