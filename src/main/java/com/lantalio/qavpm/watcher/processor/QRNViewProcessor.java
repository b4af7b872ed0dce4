/*
 * Handles views that sit inside a React Native root. careView recognises them by climbing the
 * parent chain and records the touch point. fetchResult asks the bridge's React Native service for
 * view info at that point and passes itself in as the reply handler. compareTo takes the reply
 * JSON, parses it with Gson and adds a QRNViewNotifyEvent to the result returned by the latest
 * fetch, so that result can start out empty. careView must run before fetchResult, or the request
 * uses stale or zero coordinates.
 */
package com.lantalio.qavpm.watcher.processor;

import android.graphics.Rect;
import android.view.View;

import com.google.gson.Gson;
import com.lantalio.qav.bridge.BridgeManager;
import com.lantalio.qav.protocol.ProtocolGenerator;
import com.lantalio.qavpm.logger.Timber;
import com.lantalio.qavpm.watcher.result.IWatcherResult;
import com.lantalio.qavpm.watcher.result.QRNViewNotifyEvent;
import com.lantalio.qavpm.watcher.result.WatcherResult;

import java.lang.ref.WeakReference;
import java.util.List;

public class QRNViewProcessor implements IViewProcessor, Comparable<String>
{
    /**
     * Each fetch returns a new result object. compareTo adds events to it later, when the reply
     * arrives.
     */
    private IWatcherResult mWacherResult = new WatcherResult();
    /**
     * Last accepted touch point, sent with the next request; it stays unchanged when careView gets
     * INVALID_AXIS.
     */
    private float mx, my;
    private WeakReference<View> mViewWR;

    @Override
    public boolean careView(View view, float x, float y) {
        boolean ret = isReactView(view);
        if (ret) {
            // 在此时记录x,y坐标，用于后面的通信
            if (x != INVALID_AXIS && y != INVALID_AXIS) {
                mx = x;
                my = y;
            }
        }
        return ret;
    }

    /**
     * Returns true when the view itself or any ancestor reached through View parents has exactly
     * the class name ReactRootView. The exact name match means a subclass of ReactRootView does
     * not count. The climb stops at the first parent that is not a View.
     */
    private boolean isReactView(View view) {
        boolean ret = false;
        while (view != null) {
            if ("com.facebook.react.ReactRootView".equals(view.getClass().getName())) {
                ret = true;
                break;
            }
            if (view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            else {
                break;
            }
        }
        return ret;
    }

    @Override
    public IWatcherResult fetchResult(View view, boolean needAllInfo) {
        // Held weakly, so a reply that arrives late does not keep the view alive; the event
        // receives the reference, not the view.
        mViewWR = new WeakReference<>(view);
        mWacherResult = new WatcherResult();
        // Passing this makes compareTo the callback for the reply; the new result object created
        // just above is the one it fills.
        BridgeManager.getInstance().getReactNativeService().requestViewInfoByAxisXY(view, mx, my, this);
        return mWacherResult;
    }

    @Override
    public boolean isSupportMultipleState() {
        return false;
    }

    @Override
    public void subscribeMultipleState() {
        // 不支持
    }

    @Override
    public void unsubscribeMultipleState() {
        // 不支持
    }

    @Override
    public int compareTo(String json) {
        int result = -1;
        ReactNativeViewResult data = new Gson().fromJson(json, ReactNativeViewResult.class);
        if (data.ret) {
            ReactNativeViewResult.Data item = data.data;
            mWacherResult.addNotifyEvent(new QRNViewNotifyEvent(mViewWR, item.id, item.xpath, item.customKey,
                    item.index, item.getDisplayText(), item.getRawText(), item.getRect()));
            result = 0;
        }
        else {
            Timber.d("react native data error msg(%s)", data.errMsg);
        }
        return result;
    }

    /**
     * Gson mapping of the reply: ret is the success flag, errMsg explains a failure, and data
     * describes the hit view.
     */
    public static class ReactNativeViewResult
    {
        public boolean ret = false;
        public String errMsg;
        public ReactNativeViewResult.Data data;

        public static class Data
        {
            public String id;
            public String type;
            public String index;
            public String xpath;
            public String customKey;
            public double pageX;
            public double pageY;
            public Position pos;
            public List<String> texts;

            public static class Position
            {
                public int left;
                public int top;
                public int right;
                public int bottom;
                public int width;
                public int height;
            }

            /**
             * Both text getters format the same texts list through ProtocolGenerator.formatTexts;
             * only the boolean flag differs, false here and true for the raw text.
             */
            public String getDisplayText() {
                return ProtocolGenerator.formatTexts(texts, false);
            }

            public String getRawText() {
                return ProtocolGenerator.formatTexts(texts, true);
            }

            public Rect getRect() {
                // The Rect is built from the four edge fields of pos.
                return new Rect(pos.left, pos.top, pos.right, pos.bottom);
            }
        }
    }
}
