/*
 * Collects the visible text of one activity's window on a worker thread and reports it once.
 * capture() walks the decor view tree. Plain views are joined into one native text, React root
 * views are read through the React bridge, and each WebView gets a placeholder Struct that an
 * asynchronous JavaScript reply fills in later. All results go into mStructList. record() then
 * re-posts itself until no H5 placeholder is still pending or its retries run out, sends every
 * ready Struct to textSnapshot, and calls release(); after that, capture() and record() do
 * nothing.
 */
package com.lantalio.qav.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lantalio.qav.Keygen;
import com.lantalio.qav.QAV;
import com.lantalio.qav.bridge.BridgeManager;
import com.lantalio.qav.bridge.ReactNativeService;
import com.lantalio.qav.module.logger.Timber;
import com.lantalio.qav.protocol.ProtocolGenerator;
import com.lantalio.qav.trigger.QTrigger;
import com.lantalio.qav.uelog.QAVLog;
import com.lantalio.qav.uelog.QAVOpenApi;
import com.lantalio.qav.utils.GroovyArrays;
import com.lantalio.qav.webview.INativeResponse;
import com.lantalio.qav.webview.IWebView;
import com.lantalio.qav.webview.WebManager;
import com.lantalio.qav.webview.WebViewImpl;
import com.lantalio.qav.webview.qav.QavManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 抓取界面文本，包括native文本和web文本
 */
public class TextCapture {

    public String mTag;

    public View mDecorView;

    public Handler mWorkHandler;

    public Context mGlobalContext;

    public String mPageName;

    /**
     * Results of one capture. H5 bridge callbacks remove entries from it while the worker thread
     * may be iterating it. It is set to null by release().
     */
    private List<Struct> mStructList;

    public TextCapture(Activity activity, String pageName, Handler workHandler) {
        mTag = activity.getClass().getName();
        // peekDecorView does not create the decor view, so this may be null; captureInternal then
        // logs and returns without collecting anything.
        mDecorView = activity.getWindow().peekDecorView();
        mWorkHandler = workHandler;
        mGlobalContext = activity.getApplicationContext();
        mPageName = pageName;
        mStructList = new CopyOnWriteArrayList<Struct>();
    }

    /**
     * Kept as fields so record() can re-post the very same recordAction with postDelayed while it
     * waits for H5 replies.
     */
    private Runnable captureAction = new Runnable() {
        @Override
        public void run() {
            captureInternal();
        }
    };

    private Runnable recordAction = new Runnable() {
        @Override
        public void run() {
            recordInternal();
        }
    };

    private void captureInternal() {
        try {
            Timber.d("%s , 开始采集文本!", mTag);
            if (mDecorView == null) {
                Timber.d("capture but decor view is null by %s", mTag);
                return;
            }
            final ReactNativeService reactBridge = BridgeManager.getInstance().getReactNativeService();

            long start = System.currentTimeMillis();
            final StringBuilder texts = new StringBuilder();
            // Every view passes grep, and termination is true only for React root views. Their
            // text is requested as a whole through the bridge in the ReactNative branch below.
            GroovyArrays.each(GroovyArrays.collectViewsChildren(mDecorView, new GroovyArrays.ViewFilter() {
                @Override
                public boolean grep(View view) {
                    return true;
                }

                @Override
                public boolean termination(View view) {
                    return reactBridge.isReactRootView(view);
                }
            }), new GroovyArrays.ArrayEach<View>(){
                @Override
                public void each(View view) {
                    Type type = getTypeByView(view, reactBridge);
                    if (type == Type.Native) {
                        // The length check runs before each append, so once the joined text is
                        // longer than MAX_TEXT, every later native view is skipped.
                        if(texts.length() > ProtocolGenerator.MAX_TEXT){
                            return ;// 4k限制
                        }
                        String text = getText(view);
                        if (!TextUtils.isEmpty(text)) {
                            text = QAVLog.replace(text);
                            if (text.length() > ProtocolGenerator.MAX_SINGLE) {
                                Timber.d("文本过长!截取文本! %s", text);
                                text = text.substring(0, ProtocolGenerator.MAX_SINGLE);
                            }
                            // Pieces are joined with colons, so "Hello" and then "OK" give
                            // "Hello:OK".
                            if (texts.length() != 0) {
                                texts.append(":");
                            }
                            texts.append(text);
                        }
                    } else if (type == Type.ReactNative) {
                        // This local String hides the StringBuilder and holds the bridge's JSON
                        // reply. parseRn reads its top-level ret flag and the id and texts inside
                        // its data object.
                        String texts = reactBridge.requestAllTextByReactRootView(view);
                        if (TextUtils.isEmpty(texts)) {
                            Timber.d("获取React的相关信息为空!");
                        } else {
                            TextCaptureStruct struct = TextCaptureStruct.parseRn(texts);
                            if (struct != null && struct.isReady()) {
                                Struct uploadStruct = new Struct();
                                uploadStruct.pageId = struct.id;
                                uploadStruct.text = struct.convertText();
                                uploadStruct.type = Type.ReactNative;
                                mStructList.add(uploadStruct);
                            } else {
                                Timber.d("react native struct >>> NOT ready!");
                            }
                            // Called whenever the bridge returned non-empty text, whether or not
                            // the parsed struct was ready.
                            reactBridge.requestLogPageToPage(view);
                        }
                    } else if (type == Type.H5 && view instanceof WebView) {

                        // H5页面需要等待异步结果
                        // 如果H5请求解析失败,那么移除该struct
                        final Struct webViewStruct = new Struct();
                        // 标记为H5
                        webViewStruct.type = Type.H5;
                        // H5等待响应结果
                        webViewStruct.setWaitFor();
                        // Added before the request is sent, so recordInternal finds the pending
                        // placeholder and waits for it instead of recording too early.
                        mStructList.add(webViewStruct);
                        final long startRequestTime = System.currentTimeMillis();
                        IWebView webView = new WebViewImpl((WebView)view);
                        WebManager.iBridge.requestTo("qav.collectTexts", webView, new INativeResponse() {
                            @Override
                            public void start() {
                            }

                            @Override
                            public void receive(JSONObject data) {
                                Timber.d("### 请求js结果已返回,耗时(%s)", System.currentTimeMillis() - startRequestTime);
                                // 锁定
                                final List<Struct> structList = mStructList;
                                if(structList != null) {
                                    // The list is a copy-on-write list, so record() may walk it
                                    // meanwhile. After release() it is null, and the result is dropped below.
                                    synchronized (structList) {
                                        TextCaptureStruct struct = TextCaptureStruct.parse(data);
                                        if (struct != null && struct.isReady()) {
                                            webViewStruct.pageId = QavManager.processId(struct.id);// 处理PageId
                                            webViewStruct.text = struct.convertText();
                                        } else {
                                            Timber.d("h5 response 不合法,放弃本次上传H5的数据");
                                            // An invalid reply removes the placeholder, so
                                            // recordInternal neither waits on it nor reports it.
                                            structList.remove(webViewStruct);
                                        }
                                        // Cleared on both paths, so the struct stops counting as
                                        // pending in isNeedWaitFor.
                                        webViewStruct.setWaitForOver();
                                    }
                                } else {
                                    Timber.d("js结果返回,但是已超时,抛弃本次结果!超时时间上限为(%d)ms", Struct.WAIT_INTERVAL * Struct.WAIT_TIMES);
                                }
                            }
                        }, null);
                    }
                }
            });

            // Native text yields at most one Struct per capture, keyed by the page name, and only
            // if some native view had text.
            if (texts.length() != 0) {
                String textStr = texts.toString();
                if (QAV.isDebug()) {
                    long end = System.currentTimeMillis();
                    // Integer division picks the unit: 900 bytes gives 0 and prints "900 B", while
                    // 3000 bytes prints "2 KB". getBytes uses the platform default charset.
                    int kiloBytes = textStr.getBytes().length / 1024;
                    String lenStr;
                    if (kiloBytes == 0) {
                        lenStr = (textStr.getBytes().length) + " B";
                    } else {
                        lenStr = (textStr.getBytes().length / 1024) + " KB";
                    }
                    Timber.d(">>> 抓取文本耗时:(%s),大小为:(%s)", (end - start), lenStr);
                }
                // 原生页面只要有就为ready
                Struct struct = new Struct();
                struct.type = Type.Native;
                struct.pageId = mPageName;
                struct.text = textStr;
                mStructList.add(struct);
            }
            Timber.d("%s , 采集文本结束! 内容为(%s)", mTag, texts.toString());
        } catch (Throwable t) {
            Timber.e(t, "captureInternal error");
        }
    }

    /**
     * Prefixes the custom text with an underscore: ("a","b") gives "a_b", ("a",null) gives "a",
     * (null,"b") gives "b", and (null,null) gives null.
     */
    String format(String ctext, String text) {
        if (!TextUtils.isEmpty(ctext)) {
            if (TextUtils.isEmpty(text))
                text = ctext;
            else
                text = ctext + "_" + text;
        }

        return text;
    }

    String getText(View view) {
        String text = null;
        // Hidden views and views with zero width or height contribute nothing; null is returned
        // for them.
        if (view.getVisibility() == View.VISIBLE && view.getWidth() != 0 && view.getHeight() != 0) {
            String ctext = QAVOpenApi.getCustomText(view);
            String dtext = null;
            // CompoundButton is itself a TextView subclass, so it is excluded here, letting
            // checkboxes and switches report their checked state rather than their label.
            if (view instanceof TextView && !(view instanceof CompoundButton)) {
                CharSequence desc = ((TextView) view).getText();
                if (TextUtils.isEmpty(desc)) {
                    desc = ((TextView) view).getHint();
                }
                if (!TextUtils.isEmpty(desc)) {
                    dtext = desc.toString();
                }
            } else if (view instanceof CompoundButton) {
                boolean isChecked = ((CompoundButton) view).isChecked();
                if (isChecked) {
                    dtext = Keygen.STATE_CHECKED;

                } else {
                    dtext = Keygen.STATE_UNCHECKED;
                }
            } else {
                String state = QAVOpenApi.getCheckedViewState(view);
                if (!TextUtils.isEmpty(state)) {
                    dtext = state;
                }
            }
            // The custom text from QAVOpenApi comes first, so a checked box with custom text
            // "agree" yields "agree_" followed by the STATE_CHECKED constant.
            text = format(ctext, dtext);
        }

        return text;
    }

    /**
     * 抓取文本
     */
    public void capture() {
        // Runs inline when already on the worker looper and posts otherwise, so all collection
        // happens on that thread. After release() the handler is null and the call is a no-op.
        if (mWorkHandler != null) {
            if (Looper.myLooper() != mWorkHandler.getLooper())
                mWorkHandler.post(captureAction);
            else
                captureAction.run();
        }
    }

    /**
     * 记录文本
     */
    public void record() {
        // Uses the same handler as capture(), so when capture() is called first, its work runs
        // before recording.
        if (mWorkHandler != null) {
            if(Looper.myLooper() != mWorkHandler.getLooper())
                mWorkHandler.post(recordAction);
            else
                recordAction.run();
        }
    }

    private void recordInternal() {
        try {
            Timber.d(">>>> 检查是否存在需要等待的任务");
            // 检测是否有需要等待的struct
            if (!GroovyArrays.isEmpty(mStructList)) {
                // Pending means an H5 placeholder is still awaiting its JavaScript reply and has
                // not used up its WAIT_TIMES retries.
                List<Struct> waitStructs = GroovyArrays.grep(mStructList, new GroovyArrays.ArrayFilter<Struct>() {
                    @Override
                    public boolean grep(Struct data) {
                        return data.isNeedWaitFor();
                    }

                    @Override
                    public boolean termination(Struct data) {
                        return false;
                    }
                });
                if (!GroovyArrays.isEmpty(waitStructs)) {
                    // Increments the counter of each struct in the list. With WAIT_INTERVAL 200
                    // and WAIT_TIMES 15, a reply that never arrives stops the waiting after about
                    // 15 × 200 = 3000 ms.
                    GroovyArrays.each(mStructList, new GroovyArrays.ArrayEach<Struct>() {
                        @Override
                        public void each(Struct data) {
                            data.waitFor();
                        }
                    });
                    mWorkHandler.postDelayed(recordAction, Struct.WAIT_INTERVAL);
                    Timber.d("共有%d个任务需要等待!", waitStructs.size());
                    return;
                }
                Timber.d("<<<< 没有任何任务需要等待!");
            }
            Timber.d("记录信息,然后释放持有的所有对象!");
            long start = System.currentTimeMillis();
            if (!GroovyArrays.isEmpty(mStructList)) {
                for (Struct struct : mStructList) {
                    // Placeholders whose reply never arrived still have empty pageId and text and
                    // are skipped here.
                    if (struct.isReady()) {
                        if (QAV.isDebug()) {
                            int kiloBytes = struct.text.getBytes().length / 1024;
                            String lenStr;
                            if (kiloBytes == 0) {
                                lenStr = struct.text.getBytes().length + " B";
                            } else {
                                lenStr = (struct.text.getBytes().length / 1024) + " KB";
                            }
                            Timber.d("### 抓取文本类型为:(%s),id(%s),大小为:(%s)", struct.type, struct.pageId, lenStr);
                        }
                        Timber.d("record message pageId(%s) text(%s)", struct.pageId, struct.text);
                        QTrigger.newAppEventTrigger(mGlobalContext).textSnapshot(struct.pageId, struct.text);
                    } else {
                        Timber.d("存在没有ready的struct");
                    }
                }
            }
            if (QAV.isDebug()) {
                Timber.d(">>> record 耗时(%s)", System.currentTimeMillis() - start);
            }
            // Released on success and in the catch block alike, so the decor view and context
            // references are dropped and later capture() and record() calls do nothing.
            release();
        } catch (Throwable t) {
            Timber.e(t, "recordInternal error");
            release();
        }
    }

    void release() {
        mTag = null;
        mDecorView = null;
        mWorkHandler = null;
        mGlobalContext = null;
        mPageName = null;
        mStructList.clear();
        mStructList = null;
    }

    /**
     * 获取文本获取方式
     */
    public Type getTypeByView(View view, ReactNativeService rnBridge) {
        // The React root check comes first, so a view that is both a React root and a WebView is
        // treated as ReactNative.
        Type type;
        if (rnBridge.isReactRootView(view)) {
            type = Type.ReactNative;

        } else if (view instanceof WebView) {

            type = Type.H5;

        } else {
            type = Type.Native;
        }
        return type;
    }

    /**
     * One reportable result: the pageId and text to send, plus wait state that only H5
     * placeholders use.
     */
    public static class Struct {
        // 每次等待间隔(ms),最多等待WAIT_TIMES次
        public static final int WAIT_INTERVAL = 200;

        public static final int WAIT_TIMES = 15;

        public Type type;

        public String pageId;

        public String text;

        public boolean needWaitFor = false;

        public int waitForTimes = 0;

        public boolean isReady() {
            return !TextUtils.isEmpty(pageId) && !TextUtils.isEmpty(text);
        }

        // H5异步请求

        public boolean isNeedWaitFor() {
            // Still true while a reply is expected and fewer than WAIT_TIMES waitFor() calls have
            // happened. After the 15th call it is false, even if needWaitFor is still set.
            return needWaitFor && waitForTimes < WAIT_TIMES;
        }

        public void setWaitFor() {
            needWaitFor = true;
            waitForTimes = 0;
        }

        public void waitFor() {
            waitForTimes++;
        }

        public void setWaitForOver() {
            needWaitFor = false; // 结果已返回,结束等待
        }
    }

    public enum Type {
        Native, ReactNative, H5;
    }

    /**
     * Parsed form of a JavaScript or React text reply, which is turned into a Struct only when
     * isReady() holds.
     */
    public static class TextCaptureStruct {

        public boolean ret = false;

        public String id;

        public List<String> texts;

        public boolean isReady() {
            // Needs a true ret, a non-empty id and at least one non-empty text; any parse failure
            // leaves one of these unmet.
            return ret && !TextUtils.isEmpty(id) && !GroovyArrays.isEmpty(texts);
        }

        public String convertText() {
            return ProtocolGenerator.formatTextsForPage(texts);
        }

        public static TextCaptureStruct parse(JSONObject object) {
            TextCaptureStruct struct = new TextCaptureStruct();
            try {
                // Parsing stops at the first missing or mistyped key. For example, a missing
                // "texts" keeps ret and id but leaves texts empty, so the struct is not ready.
                struct.ret = object.getBoolean("ret");
                struct.id = object.getString("id");
                struct.texts = new ArrayList<String>();
                // 解析数组
                JSONArray jsonArray = object.getJSONArray("texts");
                if (jsonArray != null) {
                    for (int i = 0, count = jsonArray.length(); i < count; i++) {
                        String text = jsonArray.getString(i);
                        if (!TextUtils.isEmpty(text)) {
                            struct.texts.add(text);
                        }
                    }
                }
            } catch (Throwable ignore) {
            }
            return struct;
        }

        public static TextCaptureStruct parse(String json) {
            TextCaptureStruct struct;
            try {
                // Malformed JSON yields a struct with ret false and a null id, which is never
                // ready.
                struct = parse(new JSONObject(json));
            } catch (JSONException ignore) {
                struct = new TextCaptureStruct();
            }
            return struct;
        }

        public static TextCaptureStruct parseRn(JSONObject object) {
            TextCaptureStruct struct = new TextCaptureStruct();
            try {
                struct.ret = object.getBoolean("ret");
                // Unlike parse, ret sits at the top level while id and texts sit inside the nested
                // "data" object.
                JSONObject data = object.getJSONObject("data");
                struct.id = data.getString("id");
                struct.texts = new ArrayList<String>();
                // 解析数组
                JSONArray jsonArray = data.getJSONArray("texts");
                if (jsonArray != null) {
                    for (int i = 0, count = jsonArray.length(); i < count; i++) {
                        String text = jsonArray.getString(i);
                        if (!TextUtils.isEmpty(text)) {
                            struct.texts.add(text);
                        }
                    }
                }
            } catch (Throwable ignore) {
            }
            return struct;
        }

        public static TextCaptureStruct parseRn(String json) {
            TextCaptureStruct struct;
            try {
                struct = parseRn(new JSONObject(json));
            } catch (JSONException ignore) {
                struct = new TextCaptureStruct();
            }
            return struct;
        }

    }
}
