/*
 * Maps the JS props of a native picker named QTimePickerAndroid onto a QTimePicker, one setter per
 * prop. QDateUtil.convertToDateArray parses the date props into five-field lists. The month is
 * stored one less than written, and any trailing field left out becomes 0.
 */
package com.lantalio.react.views.picker.timepicker;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * The date/time wheel picker: dates are given as "yyyy-MM-dd HH:mm"; changes come back as
 * "topChange" events.
 */
public class QReactTimePickerManager extends SimpleViewManager<QTimePicker> {

    public static final String REACT_CLASS = "QTimePickerAndroid";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected QTimePicker createViewInstance(ThemedReactContext reactContext) {
        return new QTimePicker(reactContext);
    }

    @ReactProp(name = "mode")
    public void setMode(QTimePicker view, String mode) {
        // A mode must spell a QTimePicker.Type constant exactly, or valueOf throws
        // IllegalArgumentException; null, as when the prop is removed, means ALL.
        view.setType(mode == null ? QTimePicker.Type.ALL : QTimePicker.Type.valueOf(mode));
    }

    @ReactProp(name = "date")
    public void setDate(QTimePicker view, String date) {
        // A null date is passed to the view as is rather than parsed.
        view.setDate(date == null ? null : QDateUtil.convertToDateArray(date));
    }

    @ReactProp(name = "minimumDate")
    public void setMinimumDate(QTimePicker view, String date) {
        view.setMinimumDate(date == null ? null : QDateUtil.convertToDateArray(date));
    }

    @ReactProp(name = "maximumDate")
    public void setMaximumDate(QTimePicker view, String date) {
        view.setMaximumDate(date == null ? null : QDateUtil.convertToDateArray(date));
    }

    /**
     * When JS drops this prop the view gets 1, not the 0 that ReactProp would otherwise supply.
     */
    @ReactProp(name = "minuteInterval", defaultInt = 1)
    public void setMinuteInterval(QTimePicker view, int interval) {
        view.setMinuteInterval(interval);
    }

    @ReactProp(name = "timeZoneOffsetInMinutes")
    public void setTimeZoneOffsetInMinutes(QTimePicker view, int offset) {
        // No default is declared, so removing the prop sets the offset to 0.
        view.setTimeZoneOffsetInMinutes(offset);
    }

    @ReactProp(name = "cyclic")
    public void setCyclic(QTimePicker view, boolean cyclic) {
        view.setCyclic(cyclic);
    }

    @ReactProp(name = "sound")
    public void setSound(QTimePicker view, boolean sound) {
        view.setSound(sound);
    }
}
