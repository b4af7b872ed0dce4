/*
 * Serves the items of a given list to a WheelView, together with a fixed starting index; the list
 * itself is held, so later changes to it show through.
 */
package com.lantalio.react.views.picker.wheel;

import java.util.List;

public class ArrayWheelAdapter<T> implements WheelAdapter<T> {

    private final List<T> items;
    private final int initialIndex;

    public ArrayWheelAdapter(List<T> items, int initialIndex) {
        this.items = items;
        this.initialIndex = initialIndex;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public T getItem(int index) {
        // An index out of range gives null instead of throwing.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public int indexOf(T o) {
        // Matches with equals and returns the first match, or -1 when nothing matches.
        return items.indexOf(o);
    }

    @Override
    public int getInitialIndex() {
        return initialIndex;
    }
}
