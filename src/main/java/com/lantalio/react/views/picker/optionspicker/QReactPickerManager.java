package com.lantalio.react.views.picker.optionspicker;

import com.lantalio.react.views.picker.qpicker.QPickerManager;

/**
 * The options picker: the wheel picker of QPickerManager under its own name.
 */
public class QReactPickerManager extends QPickerManager {

    @Override
    public String getName() {
        return "QReactPickerAndroid";
    }
}
