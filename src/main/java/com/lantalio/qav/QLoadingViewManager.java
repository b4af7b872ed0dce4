/*
 * Exposes QLoadingView to React Native under the name "QLoadingView". After a props update on a
 * view that is not yet shown, it starts the animation and sends onLoadingStateChange events: step1
 * at once, step2 after STEP2_DURATION and step3 after both durations. Each event is a direct event
 * sent through UIManagerModule's event dispatcher with the view's tag and its state string.
 */
package com.lantalio.qav;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;

public class QLoadingViewManager extends SimpleViewManager<QLoadingView> {
    private static final String VIEW_NAME = "QLoadingView";
    public static final String STEP1 = "step1";
    public static final String STEP2 = "step2";
    public static final String STEP3 = "step3";
    public static final String EVENT_LOADING_STATE_CHANGE = "onLoadingStateChange";

    public static final int STEP1_DURATION = 3000;
    public static final int STEP2_DURATION = 3000;

    @Override
    public String getName() {
        return VIEW_NAME;
    }

    @Override
    protected QLoadingView createViewInstance(ThemedReactContext reactContext) {
        return new QLoadingView(reactContext);
    }


    @Override
    protected void onAfterUpdateTransaction(QLoadingView view) {
        super.onAfterUpdateTransaction(view);
        // Once the loading view is visible, later prop updates skip this block, so each view sends
        // each step only once.
        if (!view.isLoadingViewShown()) {
            view.startLoadingViewShow(STEP1_DURATION, STEP2_DURATION);
            // Running it directly sends step1 during the current update, not on a later frame.
            createDispatchJsEventRunnable(view, STEP1).run(); // 直接使用的runnable.run而非post
            view.postDelayed(createDispatchJsEventRunnable(view, STEP2), STEP2_DURATION);
            // With both durations at 3000, step2 arrives after 3000 ms and step3 after 6000 ms,
            // matching the speed-up times passed to startLoadingViewShow.
            view.postDelayed(createDispatchJsEventRunnable(view, STEP3), STEP1_DURATION + STEP2_DURATION);
        }
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Registers the event as a direct event read from the JS prop onLoadingStateChange.
        return MapBuilder.of(EVENT_LOADING_STATE_CHANGE, MapBuilder.of("registrationName", EVENT_LOADING_STATE_CHANGE));
    }

    private Runnable createDispatchJsEventRunnable(final QLoadingView view, final String state){
        return new Runnable() {
            @Override
            public void run() {
                if(view.getContext() != null){
                    // The context is the ThemedReactContext given to createViewInstance, which is
                    // a ReactContext, so the cast holds.
                    ReactContext reactContext = (ReactContext) view.getContext();
                    reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(
                            LoadingStateChangedEvent.obtain(view.getId(), state));
                }
            }
        };
    }


    /**
     * Each obtain call creates a new instance; the payload is a map holding only the state string.
     */
    private static class LoadingStateChangedEvent extends Event<LoadingStateChangedEvent> {
        private String state;

        public static LoadingStateChangedEvent obtain(int viewTag, String state){
            return new LoadingStateChangedEvent(viewTag, state);
        }

        private LoadingStateChangedEvent(int viewTag, String state) {
            init(viewTag, state);
        }

        protected void init(int viewTag, String state) {
            super.init(viewTag);
            this.state = state;
        }

        @Override
        public String getEventName() {
            return EVENT_LOADING_STATE_CHANGE;
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            WritableMap map = Arguments.createMap();
            map.putString("state", state);
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), map);
        }
    }
}
