/*
 * Computes each item from min, max and a step instead of storing a list.
 */
package com.lantalio.react.views.picker.wheel;

/**
 * The numbers min, min + interval, ... up to max.
 */
public class NumericWheelAdapter implements WheelAdapter<Integer> {

    private final int min;
    private final int max;
    private final int interval;

    public NumericWheelAdapter(int min, int max) {
        this(min, max, 1);
    }

    public NumericWheelAdapter(int min, int max, Integer interval) {
        this.min = min;
        this.max = max;
        this.interval = interval == null || interval < 1 ? 1 : interval;
    }

    @Override
    public int getItemsCount() {
        // For example, min 0, max 59 and step 5 give 59 / 5 + 1 = 12 items, from 0 to 55; a max
        // below min gives no items.
        return max < min ? 0 : (max - min) / interval + 1;
    }

    @Override
    public Integer getItem(int index) {
        return index >= 0 && index < getItemsCount() ? min + index * interval : null;
    }

    @Override
    public int indexOf(Integer o) {
        // Values that fall off the grid give -1, for example 57 with min 0 and step 5.
        if (o == null || o < min || o > max || (o - min) % interval != 0) {
            return -1;
        }
        return (o - min) / interval;
    }

    @Override
    public int getInitialIndex() {
        return 0;
    }
}
