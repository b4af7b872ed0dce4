/*
 * Describes a touched element inside a web page as a NotifyEvent, built from data set after
 * construction. XPath data from setJsXPathData supplies the ids, index, texts and page id. Layout
 * data from setJsLayoutData supplies the position and the touch id. Getters that need XPath data
 * throw IllegalJsDataException when it is missing, empty or marked failed, while the layout
 * getters log and fall back. Positions arrive in page coordinates and are offset by the bound
 * view's on-screen origin.
 */
package com.lantalio.qavpm.watcher.result;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.lantalio.qav.protocol.ProtocolGenerator;
import com.lantalio.qavpm.PatchMethod;
import com.lantalio.qavpm.bridge.QAVBridge;
import com.lantalio.qavpm.bridge.module.js.JsDataLayout;
import com.lantalio.qavpm.bridge.module.js.JsDataXPath;
import com.lantalio.qavpm.logger.Timber;
import com.lantalio.qavpm.utils.GroovyArrays;
import com.lantalio.qavpm.utils.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class WebViewNotifyEvent implements IWatcherResult.NotifyEvent {

    private WeakReference<View> mViewWR;
    private JsDataXPath mJsDataXPath;
    private JsDataLayout.JsLayout mJsLayout;
    private String mId;

    //当没有jsLayout的情况下，所用rect.
    //这个数据将会维持上一次的正确数据
    private Rect curPosRect = new Rect();

    public int offsetX = 0;
    public int offsetY = 0;

    public void bindView(View view) {
        this.mViewWR = new WeakReference<View>(view);
    }

    public void setJsLayoutData(String id, JsDataLayout.JsLayout data) {
        mId = id;
        this.mJsLayout = data;
    }

    public void setJsXPathData(JsDataXPath data) {
        Timber.d("Q-给予Event XPathData数据，当前已锁定?");
        this.mJsDataXPath = data;
    }

    @Override
    public View getCurrentView() {
        // Null until bindView is called, or after the view is collected.
        return this.mViewWR == null ? null : this.mViewWR.get();
    }

    @Override
    public List<String> getCurrentViewId() {
        List<String> ids ;

        if (mJsDataXPath == null) {
            Timber.d("patch method ... getCurrentViewId but xpath is null");
            // Missing XPath data yields an empty list here, unlike the other XPath getters, which
            // throw.
            ids = Collections.emptyList();
        } else {
            ids = makeArrayKey(mJsDataXPath);
        }
        return ids;
    }

    /**
     * 直接使用ProtocolGenerator构造ID，而不需要使用 Keygen
     */
    public static List<String> makeArrayKey(final JsDataXPath data) {
        //首先数据校验
        checkForThrows(data);

        // Produces one key per XPath entry, in list order. Each key combines the escaped,
        // formatted page id with that entry's escaped XPath and custom key.
        return GroovyArrays.collect(data.list, new GroovyArrays.ArrayCollectTransform<JsDataXPath.H5XPathData, String>() {
            @Override
            public String transform(JsDataXPath.H5XPathData h5data) {
                String xpath = QAVBridge.replace(h5data.xpath);
                String formatId = QAVBridge.replace(ViewUtil.formatH5Id(data.id));

                return ProtocolGenerator.generateKey(formatId, xpath, h5data.customkey);
            }
        });
    }

    @Override
    public String getCurrentContextId() {
        return QAVBridge.replace(ViewUtil.formatH5Id(mJsDataXPath.id));
    }

    @Override
    public Rect getViewRectInDisplay() {
        if (mJsLayout == null) {
            Timber.e("当前HyViewData为空");
        } else {
            if (mJsLayout.pos == null) {
                Timber.e("当前mJsLayout.pos为空");
            } else {
                // Each call rebuilds the rect from pos before offsetting it, so repeated calls do
                // not add up offsets. Example: pos (10,20,110,70) with the view at (0,300) gives
                // (10,320,110,370).
                curPosRect.set(mJsLayout.pos.left, mJsLayout.pos.top, mJsLayout.pos.right, mJsLayout.pos.bottom);
                transformPosToDisplay(curPosRect);
            }
        }

        // Returns the shared field, so without layout data or pos the caller gets the last
        // computed rect, or an empty one if none was ever computed.
        return curPosRect;
    }

    @Override
    public String getKeyIndex() {
        // The index, like the texts, comes only from the first XPath entry.
        return getTargetH5Data().index;
    }


    @Override
    public String getRuledKeyTexts() {
        String r = genTexts(false);
        Timber.d("WebView组件Texts->按规范处理文本列表: %s", r);
        return r;
    }

    @Override
    public String getDisplayTexts() {
        String r = genTexts(true);
        Timber.d("WebView组件Texts->界面展示文本列表: %s", r);
        return r;
    }

    /**
     * 拼接第一个H5XPath数据的文本
     *
     * @param useNative 为true时使用原始文本，否则按规范处理
     */
    private String genTexts(final boolean useNative) {
        checkForThrows(mJsDataXPath);
        JsDataXPath.H5XPathData h5XPathData = getTargetH5Data();
        // Joins the first entry's texts with ":"; for the ruled variant each part is first escaped
        // and shortened.
        return GroovyArrays.join(h5XPathData.text, ":", new GroovyArrays.ArrayNameTransform<String>() {
            @Override
            public String transform(String data) {
                if (!useNative) {
                    data = processTextUseRule(data);
                }
                return data;
            }
        });

    }


    /**
     * Escapes the text. If the result is longer than 16 characters, it keeps the first 8 plus the
     * first 8 of its MD5 string, or appends "error" when the hash is empty or shorter. Example: a
     * 20-character text becomes 8 characters of text followed by 8 of hash.
     */
    private String processTextUseRule(String raw) {
        String s = QAVBridge.replace(raw);
        if (s.length() > 16) {
            String md5 = QAVBridge.getMd5(s);
            s = s.substring(0, 8);
            if (!TextUtils.isEmpty(md5) && md5.length() >= 8) {
                md5 = md5.substring(0, 8);
            } else {
                md5 = "error";
            }

            s += md5;
        }

        return s;
    }

    @Override
    public boolean isNativeView() {
        return false;
    }


    @Override
    public IWatcherResult.NotifyTouchObject getTouchObject() {
        // Returns null when no layout data has been set, so callers must handle that.
        IWatcherResult.NotifyTouchObject notifyObject = null;
        if (mJsLayout == null) {
            Timber.e("can not get jsLayout , getTouchObject is empty!");
        } else {
            notifyObject = new IWatcherResult.NotifyTouchObject();
            // The id is the escaped page id and XPath joined by ":". Without pos the rect is the
            // last good one, as in getViewRectInDisplay.
            notifyObject.id = String.format("%s:%s", QAVBridge.replace(ViewUtil.formatH5Id(mId)), QAVBridge.replace(mJsLayout.xpath));
            notifyObject.index = mJsLayout.index;

            // Copied so the returned object does not share curPosRect, which later calls
            // overwrite.
            Rect rect = new Rect(getViewRectInDisplay());

            notifyObject.viewRectInDisplay = rect;
        }


        return notifyObject;
    }

    private void transformPosToDisplay(Rect pos) {
        // With no live view the rect stays in page coordinates.
        if (mViewWR.get() != null) {
            Rect p = ViewUtil.computeGlobalAxisInfo(mViewWR.get());
            pos.offset(p.left, p.top);

            Timber.d("Q-Transform x(%d),y(%d)", p.left, p.top);
        }
    }

    public static void checkForThrows(JsDataXPath data) {
        // The checks run in this order, so ret is only read on data that has an id and a non-empty
        // list.
        if (data == null || data.list == null || data.list.isEmpty() || data.id == null) {
            throw new IllegalJsDataException("Js XPath data没有被初始化");
        }
        if (!data.ret) {
            throw new IllegalJsDataException("Js XPath data返回的结果为失败!");
        }
    }

    @PatchMethod(value = "目前请求的时候传递的index,text都是取第一个H5XPath的数据")
    public JsDataXPath.H5XPathData getTargetH5Data() {
        checkForThrows(mJsDataXPath);
        return mJsDataXPath.list.get(0);
    }

    static class IllegalJsDataException extends IllegalArgumentException {
        public IllegalJsDataException(String message) {
            super(message);
        }
    }
}
