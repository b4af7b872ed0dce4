// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.ReadableMap;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * Creates the native views of one component class and applies their props through @ReactProp.
 */
public abstract class ViewManager<T extends View, C extends ReactShadowNode> extends BaseJavaModule {

    public final void updateProperties(T viewToUpdate, ReadableMap props) {
        PropSetter.apply(this, viewToUpdate, props);
        onAfterUpdateTransaction(viewToUpdate);
    }

    public abstract C createShadowNodeInstance();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    protected void onAfterUpdateTransaction(T view) {
    }

    public void updateExtraData(T root, Object extraData) {
    }

    public @Nullable Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }
}
