/*
 * Exposes LoadControl to React Native as a native view component. React creates one LoadControl
 * per JS instance through createViewInstance, and each prop method passes a JS prop straight to
 * the LoadControl setter of the same name. The exported event constants link the image-load event
 * name to the JS handler "onLoad".
 */
package com.lantalio.react.views.recyclerview.loadcontrol;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.image.ImageLoadEvent;

import java.util.Map;

public class LoadControlManager extends ViewGroupManager<LoadControl> {

    /**
     * JS code refers to the component by this name.
     */
    public static final String REACT_CLASS = "AndroidListLoadControl";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected LoadControl createViewInstance(ThemedReactContext reactContext) {
        return new LoadControl(reactContext);
    }

    @ReactProp(name = "noMore")
    public void setNoMore(LoadControl loadControl, boolean noMore) {
        loadControl.setNoMore(noMore);
    }
    @ReactProp(name = "noticeContent")
    public void setNoticeContent(LoadControl loadControl, String content) {
        loadControl.setNoticeContent(content);
    }
    @ReactProp(name = "loadingContent")
    public void setLoadingContent(LoadControl loadControl, String content) {
        loadControl.setLoadingContent(content);
    }
    @ReactProp(name = "loadingIcon")
    public void setLoadingIcon(LoadControl loadControl, String iconUrl) {
        loadControl.setLoadingIcon(iconUrl);
    }
    @ReactProp(name = "noMoreContent")
    public void setNoMoreContent(LoadControl loadControl, String content) {
        loadControl.setNoMoreContent(content);
    }
    @ReactProp(name = "loadComplete")
    public void setLoadComplete(LoadControl loadControl, boolean success) {
        loadControl.setLoadComplete(success);
    }


    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.builder().put(
            ImageLoadEvent.eventNameForType(ImageLoadEvent.ON_LOAD),
            MapBuilder.of("registrationName", "onLoad")
        ).build();
    }
}
