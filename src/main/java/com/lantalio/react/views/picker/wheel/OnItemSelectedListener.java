/*
 * Called by WheelView when a drag or fling settles on a different item.
 */
package com.lantalio.react.views.picker.wheel;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
