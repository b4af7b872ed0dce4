/*
 * Lets React Native create plain Android EditText fields, one new EditText per view instance, with
 * no props of its own.
 */
package com.lantalio.react.views.textinput;

import android.widget.EditText;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The text input view manager, registered by QMainReactPackage.
 */
public class QReactTextInputManager extends SimpleViewManager<EditText> {

    @Override
    public String getName() {
        // JavaScript asks for this view by this name.
        return "QAndroidTextInput";
    }

    @Override
    protected EditText createViewInstance(ThemedReactContext reactContext) {
        return new EditText(reactContext);
    }
}
