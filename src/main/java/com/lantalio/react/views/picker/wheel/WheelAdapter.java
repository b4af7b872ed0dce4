package com.lantalio.react.views.picker.wheel;

/**
 * The items of a WheelView.
 */
public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    /**
     * -1 when the item is not in the adapter.
     */
    int indexOf(T o);

    /**
     * The item a new wheel starts at.
     */
    int getInitialIndex();
}
