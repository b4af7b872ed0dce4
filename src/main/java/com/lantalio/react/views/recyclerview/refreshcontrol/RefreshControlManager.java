/*
 * Exposes the native RefreshControl view to React Native: the manager creates one view per themed
 * context, passes each JavaScript prop straight to the matching view setter, and declares that a
 * native "topRefresh" event reaches JavaScript as the onRefresh callback.
 */
package com.lantalio.react.views.recyclerview.refreshcontrol;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class RefreshControlManager extends ViewGroupManager<RefreshControl> {

    /**
     * JavaScript refers to the component by this name, which getName hands to React Native when
     * the manager is registered.
     */
    public static final String REACT_CLASS = "AndroidListRefreshControl";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected RefreshControl createViewInstance(ThemedReactContext reactContext) {
        return new RefreshControl(reactContext);
    }

    /**
     * Only the ReactProp name is matched against props sent from JavaScript, so the prop names may
     * differ from the Java setter names.
     */
    @ReactProp(name = "pullStartContent")
    public void setPullToRefreshContent(RefreshControl view, String content) {
        view.setPullToRefreshContent(content);
    }

    @ReactProp(name = "pullContinueContent")
    public void setReleaseToRefreshContent(RefreshControl view, String content) {
        view.setReleaseToRefreshContent(content);
    }

    @ReactProp(name = "refreshingContent")
    public void setRefreshingContent(RefreshControl view, String content) {
        view.setRefreshingContent(content);
    }

    @ReactProp(name = "successContent")
    public void setRefreshSuccessContent(RefreshControl view, String content) {
        view.setRefreshSuccessContent(content);
    }

    @ReactProp(name = "failContent")
    public void setRefreshFailContent(RefreshControl view, String content) {
        view.setRefreshFailContent(content);
    }

    @ReactProp(name = "pullIcon")
    public void setPullIcon(RefreshControl view, String icon) {
        view.setPullIcon(icon);
    }

    @ReactProp(name = "refreshingIcon")
    public void setRefreshIcon(RefreshControl view, String icon) {
        view.setRefreshingIcon(icon);
    }

    @ReactProp(name = "successIcon")
    public void setSuccessIcon(RefreshControl view, String icon) {
        view.setSuccessIcon(icon);
    }

    @ReactProp(name = "failIcon")
    public void setFailIcon(RefreshControl view, String icon) {
        view.setFailIcon(icon);
    }

    /**
     * Handed to the view unchanged each time JavaScript sets it; for a primitive boolean
     * ReactProp, removing the prop delivers false.
     */
    @ReactProp(name = "refreshComplete")
    public void setRefreshComplete(RefreshControl view, boolean res) {
        view.setRefreshComplete(res);
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Direct events do not bubble: an event named "topRefresh" dispatched for this view
        // invokes the onRefresh prop of its JavaScript component.
        return MapBuilder.builder().put("topRefresh", MapBuilder.of("registrationName", "onRefresh")).build();
    }
}
