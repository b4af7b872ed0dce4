/*
 * Drives a floating panel that shows usage statistics for a UI component the user picked on
 * screen, together with the page that hosts it. A watcher event, delivered through a main-looper
 * handler, supplies view ids, a page id, text pairs and the view. The class takes screenshots and
 * sends a two-key query through RxJava. From the reply it builds the view bind and page bind and
 * fills the window's charts, match controls and screenshot. The window then calls back here to
 * change match options, save binds with freshly uploaded screenshots, or pick match texts in a
 * dialog.
 */
package com.lantalio.qavpm.view;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.lantalio.qavpm.ContextHolder;
import com.lantalio.qavpm.R;
import com.lantalio.qavpm.core.QAVRuntime;
import com.lantalio.qavpm.exception.QAVException;
import com.lantalio.qavpm.logger.Timber;
import com.lantalio.qavpm.model.BindInfo;
import com.lantalio.qavpm.model.QueryBindKey;
import com.lantalio.qavpm.model.ScreenshotInfo;
import com.lantalio.qavpm.model.request.BaseRequest;
import com.lantalio.qavpm.model.request.QueryBindInfoRequest;
import com.lantalio.qavpm.model.request.SaveBindInfoRequest;
import com.lantalio.qavpm.model.response.BaseResponse;
import com.lantalio.qavpm.model.response.QueryBindInfoResponse;
import com.lantalio.qavpm.model.response.UploadImageResponse;
import com.lantalio.qavpm.retrofit.BindService;
import com.lantalio.qavpm.utils.GroovyArrays;
import com.lantalio.qavpm.utils.ViewUtil;
import com.lantalio.qavpm.watcher.result.IWatcherResult;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Receives a single watcher event: it unregisters itself on the first delivery it processes. All
 * bind and text state lives in fields that the query, chart, save and dialog paths share. All of
 * that state is read and written on the main thread.
 */
public class KanBanSchedule implements IWatcherResult.NotifyListener {

    /**
     * Message code for an event that nofity posts to the main-thread handler.
     */
    public static final int MSG_SIGN_UPDATE = 0;

    /**
     * 图表横坐标上显示标签的位置
     */
    public static final int[] CARE_POSITION_TYPE_1 = {0, 2, 4, 6};
    /**
     * Label positions for the recent-data chart; produceLineDataUseRecentPUV leaves every other x
     * label blank.
     */
    public static final int[] CARE_POSITION_TYPE_2 = {0, 12, 24, 36, 47};

    private final KanbanWindow mWindow;
    private final IWatcherResult mWatcher;
    private final AndroidExtension mExtension;
    /**
     * Created in init on the main looper, so processData and every later UI call run on the main
     * thread.
     */
    private Handler mMainThreadHandler;

    private BindService mBindService;
    /**
     * Handles of the in-flight query, picture-upload and save requests; each is unsubscribed
     * before a new one of the same kind starts, so only the newest result reaches the window.
     */
    private Subscription spQueryBind, spUpdatePicBind, spSaveBind;

    private QAVListDialog mListDialog;

    /**
     * Selected view ids; more than one id means multi-point matching, and an id containing "^"
     * enables the custom-key option.
     */
    private List<String> mViewId;
    private String mPageId;
    /**
     * Parallel arrays: mDisplayTexts[i] is the text shown to the user and mRawTexts[i] is the text
     * sent to the server for it; both are null until processTextPairs accepts a pair.
     */
    private String[] mDisplayTexts, mRawTexts;
    /**
     * Holds the screenshots strongly; the binds only keep weak references to these bitmaps.
     */
    private ScreenshotInfo mScreenshots;

    /**
     * Set from each successful query reply; either may be null when the reply lacks it.
     */
    private BindInfo viewBind, pageBind;

    /**
     * Last query sent, kept so the custom-key toggle can resend it with only manualPoint changed.
     */
    private QueryBindInfoRequest mBeforeRequest;

    /**
     * The constructor only wires collaborators; no event arrives until start registers this
     * listener.
     */
    public KanBanSchedule(KanbanWindow window, IWatcherResult watcher) {
        mWindow = window;
        mWatcher = watcher;
        mExtension = new AndroidExtension(ContextHolder.getApplication());
        init();
    }

    private void init() {
        // handleMessage returns false after handling, which is the default for a Handler.Callback,
        // so the handler's own handleMessage also gets the message.
        mMainThreadHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case MSG_SIGN_UPDATE:
                        processData((IWatcherResult.NotifyEvent) message.obj);
                        break;
                }
                return false;
            }
        });
        // The bind service comes from the runtime singleton, so it must be set up before this
        // object is built.
        mBindService = QAVRuntime.getInstance().getBindService();
    }

    public void start() {
        mWatcher.notifyMe(this);
    }

    @Override
    public void nofity(IWatcherResult.NotifyEvent notifyEvent) {
        // May run on any thread; handing the event to the main-looper handler moves all processing
        // onto the UI thread.
        Message.obtain(mMainThreadHandler, MSG_SIGN_UPDATE, notifyEvent).sendToTarget();
    }

    /**
     * Steps run in order: unregister, read ids, clean the texts, take screenshots, reset the
     * window's advanced controls, then query. The screenshots must exist before the reply arrives,
     * because refreshData attaches them to the binds.
     */
    private void processData(IWatcherResult.NotifyEvent notifyEvent) {
        //记录点击页面的数据，不再接受新的数据
        mWatcher.dontNotifyMe(this);

        // 业务数据
        mViewId = notifyEvent.getCurrentViewId();
        // processTextPairs must run before openMatchText is computed, since it is what fills
        // mDisplayTexts and mRawTexts.
        mPageId = notifyEvent.getCurrentContextId();
        String keyIndex = notifyEvent.getKeyIndex();
        Timber.d("Q-当前的index为%s", keyIndex);
        // 处理文字数组
        processTextPairs(notifyEvent.getDisplayTexts(), notifyEvent.getRuledKeyTexts());

        boolean openMatchIndex = !TextUtils.isEmpty(keyIndex);
        boolean openMatchText = mDisplayTexts != null && mRawTexts != null;

        Timber.d("选中ViewID: %s, ContextID: %s, 选中ViewClass: %s, keyIndex: %s", GroovyArrays.join(mViewId, ","), mPageId, notifyEvent.getCurrentView(), keyIndex);
        // Native views get no rect here, so screenshotComponent measures their on-screen bounds
        // itself.
        mScreenshots = screenshotComponent(notifyEvent.getCurrentView(), notifyEvent.isNativeView() ? null : notifyEvent.getViewRectInDisplay());

        // UI操作
        mWindow.setPageDataChecked(false);
        // True when any selected view id contains "^".
        boolean openCustomKey = isOpenCustom();
        Timber.d("open custom key (%s)", openCustomKey);

        // Each advanced option is enabled only when its data exists: an index, a full text pair,
        // or a custom-key view id.
        mWindow.setAdvancedSettingsEnabled(openMatchIndex, openMatchText, openCustomKey);
        if (openMatchIndex) {
            mWindow.setAdvancedMatchIndex(keyIndex);
            // Custom Key和Index Match不能同时展现
            mWindow.setAdvancedMatchIndexChecked(!openCustomKey);
        }
        // Text matching starts unselected; refreshData selects texts only when the server echoes
        // texts that map back to display strings.
        mWindow.clearAdvancedMatchText();

        List<String> hashText = null;
        List<String> displayText = null;
        // 高级设置中匹配文字
        if (mRawTexts != null && mRawTexts.length > 0) {
            hashText = Arrays.asList(mRawTexts);
        }
        if (mDisplayTexts != null && mDisplayTexts.length > 0) {
            displayText = Arrays.asList(mDisplayTexts);
        }
        // Empty arrays become null lists, so buildQueryBindInfoKeys sees text matching as off.
        queryBindInfo(keyIndex, hashText, displayText);
    }

    private boolean isOpenCustom() {
        // Null or empty id list gives false.
        if (mViewId != null && mViewId.size() > 0) {
            for (String viewId : mViewId) {
                if (viewId.contains("^")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Splits both strings on ":" and keeps index pairs whose display text is non-empty and has not
     * appeared before. Example: "A::A:B" and "a:x:y:b" give displays [A, "", A, B] and masks [T,
     * F, F, T], so the fields become [A, B] and [a, b]. If either string is empty, or the split
     * lengths differ, the fields keep their previous values. String.split drops trailing empty
     * parts, so "A:B:" counts as two texts.
     */
    private void processTextPairs(String displayTexts, String rawTexts) {
        if (!TextUtils.isEmpty(displayTexts) && !TextUtils.isEmpty(rawTexts)) {
            String[] displays = displayTexts.split(":");
            String[] rawTextsArray = rawTexts.split(":");
            if (displays.length != rawTextsArray.length) {
                Timber.e("显示texts和查询texts解析长度不一致！");
            } else {
                boolean[] masks = new boolean[displays.length];
                for (int i = 0; i < masks.length; i++) {
                    masks[i] = !TextUtils.isEmpty(displays[i]);
                }
                // Only later duplicates are masked out, so the first occurrence of a display text
                // keeps its raw text.
                for (int i = 0; i < displays.length - 1; i++) {
                    for (int j = i + 1; j < displays.length; j++) {
                        if (displays[i].equals(displays[j])) {
                            masks[j] = false;
                        }
                    }
                }

                int size = 0;
                for (boolean mask : masks) {
                    if (mask) {
                        size += 1;
                    }
                }
                // Counting first lets both result arrays be sized exactly, so the same index k
                // pairs a display text with its raw text.
                String[] dtResults = new String[size];
                String[] rtResults = new String[size];
                int k = 0;
                for (int i = 0; i < masks.length; i++) {
                    if (masks[i]) {
                        dtResults[k] = displays[i];
                        rtResults[k] = rawTextsArray[i];
                        k += 1;
                    }
                }
                mDisplayTexts = dtResults;
                mRawTexts = rtResults;
            }
        }
    }

    /**
     * Captures the whole root view twice. contextImage is kept as captured, and viewImage gets the
     * selection drawable drawn over the component's bounds. The Canvas needs a mutable bitmap, so
     * ViewUtil.screenshot must return one.
     */
    private ScreenshotInfo screenshotComponent(View component, Rect componentRect) {
        ScreenshotInfo screenshotInfo = new ScreenshotInfo();
        View decorRootView = component.getRootView();

        if (componentRect == null) {
            // Without a rect from the event, the view's global visible rect is used, which is in
            // window coordinates like the root-view screenshot.
            componentRect = new Rect();
            component.getGlobalVisibleRect(componentRect);
        }

        componentRect.set(componentRect.left, componentRect.top, componentRect.right, componentRect.bottom);
        screenshotInfo.contextImage = ViewUtil.screenshot(decorRootView);
        screenshotInfo.viewImage = ViewUtil.screenshot(decorRootView);

        Canvas canvas = new Canvas(screenshotInfo.viewImage);
        Drawable drawable = mExtension.getDrawable(R.drawable.atom_qavpm_shape_view_selected);
        // The drawable fills exactly componentRect, which marks the selected component on the
        // copy.
        drawable.setBounds(componentRect);
        drawable.draw(canvas);

        return screenshotInfo;
    }

    //查询组件数据
    private void queryBindInfoQuickie(final QueryBindInfoRequest request) {
        // Cancelling the previous query makes sure an older reply can't overwrite a newer one.
        if (spQueryBind != null && !spQueryBind.isUnsubscribed()) {
            spQueryBind.unsubscribe();
        }

        final long start = System.currentTimeMillis();

        // The request runs on the IO scheduler and callbacks come back on the main thread, where
        // window calls are allowed.
        spQueryBind = mBindService.queryBindInfo(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<QueryBindInfoResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing the handle marks that no query is in flight.
                        spQueryBind = null;
                        mExtension.showToast(e.getMessage());
                        mWindow.setLoading(false);
                        mWindow.showError(String.format("【组件Key】\n%s\n【背景页Key】\n%s\n【错误信息】\n%s", GroovyArrays.join(mViewId, "\t\n"), mPageId, e.getMessage()));
                        Timber.e(e, "查询组件数据失败");
                    }

                    @Override
                    public void onNext(QueryBindInfoResponse response) {

                        Timber.d("QAVPM -> 查询组件接口耗时: %sms", System.currentTimeMillis() - start);

                        spQueryBind = null;
                        mWindow.setLoading(false);

                        Timber.d("成功查询到组件数据(%s)", response.dump());
                        // The reply must hold exactly two binds, matching the view key and page
                        // key sent; any other count is shown as an error.
                        if (response == null || response.data == null || response.data.binds == null || response.data.binds.length != 2) {
                            mExtension.showToast("后端数据不兼容");
                            mWindow.showError(String.format("【组件Key】\n%s\n【背景页Key】\n%s\n【错误信息】\n该Key未被收录，请联系相关人员查看", GroovyArrays.join(mViewId, "\t\n"), mPageId));
                        } else {
                            // Order matters. processBindData sets viewBind and pageBind,
                            // refreshData attaches screenshots to them through processBindInfos,
                            // and uploadPic then reads those weak bitmap references.
                            processBindData(response.data.binds);
                            refreshData(response);
                            uploadPic(response);
                        }
                    }
                });
    }

    /**
     * Options the user has switched off in the window are cleared before the request is built, so
     * callers may pass every value they have.
     */
    private void queryBindInfo(String keyIndex, List<String> hashText, List<String> displayText) {
        mWindow.setLoading(true);
        // 未开启的匹配项不参与查询
        if (!mWindow.isOpenAdvancedMatchIndex()) {
            keyIndex = null;
        }
        if (!mWindow.isOpenAdvancedMatchText()) {
            hashText = null;
            displayText = null;
        }
        mBeforeRequest = new QueryBindInfoRequest();
        mBeforeRequest.b = new QueryBindInfoRequest.BindInfoData();
        // With several view ids the texts are dropped, so a multi-point query matches by ids and
        // index only.
        if (mViewId != null && mViewId.size() > 1) {// 多点组件匹配
            hashText = null;
            displayText = null;
        }
        // A fresh request object replaces mBeforeRequest on every call, so the custom-key toggle
        // always resends the latest query.
        mBeforeRequest.b.keys = buildQueryBindInfoKeys(keyIndex, hashText, displayText);

        queryBindInfoQuickie(mBeforeRequest);
    }

    /**
     * Slot 0 is the view key, with ids, flags, custom key, index and texts; slot 1 is the page key
     * with only the page id. A flag is on only when its value is present: a non-empty index, or a
     * text list with at least one entry.
     */
    private QueryBindKey[] buildQueryBindInfoKeys(String matchIndex, List<String> matchTexts, List<String> displayTexts) {
        QueryBindKey[] queryBind = new QueryBindKey[2];
        boolean openMatchIndex = !TextUtils.isEmpty(matchIndex);
        boolean openMatchText = matchTexts != null && matchTexts.size() > 0;
        queryBind[0] = new QueryBindKey(mViewId, openMatchIndex, openMatchText, mWindow.getAdvancedMatchCustomKey(), matchIndex, matchTexts, displayTexts);
        queryBind[1] = new QueryBindKey(mPageId);
        return queryBind;
    }


    /**
     * A bind whose keys contain the page id is treated as the page bind, even if it also holds the
     * view ids. The component check comes second. A bind the reply lacks stays null, so binds of an
     * earlier reply are not shown again.
     */
    private void processBindData(QueryBindInfoResponse.BindInfo[] bindInfos) {
        viewBind = null;
        pageBind = null;
        for (QueryBindInfoResponse.BindInfo bindInfo : bindInfos) {
            if (bindInfo.keys.contains(mPageId)) { // first:: page
                pageBind = new BindInfo().copyFrom(bindInfo);
            } else if (isEqualWithResponse(bindInfo.keys)) { // second view
                viewBind = new BindInfo().copyFrom(bindInfo);
            } else {
                mExtension.showToast("后端传输数据有误，请联系开发");
            }
        }
        // Padding runs only when both binds exist, so the two series line up on one x axis.
        if (viewBind != null && pageBind != null) {
            ensureDataSetsTheSameWidth(viewBind, pageBind);
        }
    }

    /**
     * True when every selected view id appears in keys; an empty id list gives true, and mViewId
     * must not be null.
     */
    private boolean isEqualWithResponse(List<String> keys) {
        for (String chooseKey : mViewId) {
            if (!keys.contains(chooseKey)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 保证两个数据的连续性
     */
    private void ensureDataSetsTheSameWidth(BindInfo bindInfo1, BindInfo bindInfo2) {
        // 修复label长度
        int width = Math.max(bindInfo1.label.length, bindInfo2.label.length);
        // The bind whose label array is already width long counts as the longer one; on equal
        // lengths bindInfo2 is rebuilt with its own values, which changes nothing.
        BindInfo lessBindInfo = bindInfo1.label.length == width ? bindInfo2 : bindInfo1;
        String[] labels = new String[width];
        int[] uvs = new int[width];
        int[] pvs = new int[width];
        // Copies the shorter bind's values and pads the tail with "" and 0. Example: label lengths
        // 5 and 7 give seven slots, with indices 5 and 6 padded. The pv and uv arrays must be at
        // least as long as label.
        for (int i = 0; i < width; i++) {
            if (i < lessBindInfo.label.length) {
                labels[i] = lessBindInfo.label[i];
                uvs[i] = lessBindInfo.uv[i];
                pvs[i] = lessBindInfo.pv[i];
            } else {
                labels[i] = "";
                uvs[i] = 0;
                pvs[i] = 0;
            }
        }
        lessBindInfo.label = labels;
        lessBindInfo.pv = pvs;
        lessBindInfo.uv = uvs;

        // 修复recentLabel长度
        width = Math.max(bindInfo1.recentLabel.length, bindInfo2.recentLabel.length);
        // Repeats the same padding for the recent arrays, choosing the shorter bind again on their
        // own lengths.
        lessBindInfo = bindInfo1.recentLabel.length == width ? bindInfo2 : bindInfo1;
        labels = new String[width];
        uvs = new int[width];
        pvs = new int[width];
        for (int i = 0; i < width; i++) {
            if (i < lessBindInfo.recentLabel.length) {
                labels[i] = lessBindInfo.recentLabel[i];
                uvs[i] = lessBindInfo.recentUv[i];
                pvs[i] = lessBindInfo.recentPv[i];
            } else {
                labels[i] = "";
                uvs[i] = 0;
                pvs[i] = 0;
            }
        }
        lessBindInfo.recentLabel = labels;
        lessBindInfo.recentPv = pvs;
        lessBindInfo.recentUv = uvs;
    }

    /**
     * A usable page bind is required, meaning non-null and flag not -1; without it only an error
     * is shown. With a usable view bind the view chart, match checkbox, texts and view screenshot
     * are filled. Otherwise the panel falls back to page data only. Loading is set on while the
     * window is filled and switched off at the end.
     */
    private void refreshData(QueryBindInfoResponse response) {
        if (!isValidBind(pageBind)) {
            mWindow.showError(String.format("【组件Key】\n%s\n【背景页Key】\n%s\n【错误信息】\n解析不到背景页数据，后端可能发生错误", GroovyArrays.join(mViewId, "\t\n"), mPageId));
        } else {
            mWindow.setLoading(true);
            // Screenshots have to be attached before setScreenshot reads bindPic below.
            processBindInfos(viewBind, pageBind, mScreenshots);
            mWindow.setPageName(pageBind.title);

            if (isValidBind(viewBind)) {
                // 按背景页勾选状态显示图表
                performPageDataChecked(mWindow.isPageDataChecked());
                mWindow.setViewName(viewBind.title);

                // 匹配框
                mWindow.setAdvancedMatchIndexChecked(viewBind.mKeyIndex);

                // 文字匹配 : 根据hash文字生成display文字,display生成的过程需要能后端返回的text一一匹配上,否则不能选中该文字去匹配
                List<String> keyTexts = viewBind.keyTexts;
                if (!GroovyArrays.isEmpty(keyTexts)) {
                    int s = keyTexts.size();
                    List<String> texts = new ArrayList<String>(s);
                    for (int i = 0; i < s; i++) {
                        // Each raw text the server returns is mapped back to its display text by
                        // index. Example: keyTexts [a, b] with mRawTexts [a, c] gives texts [A],
                        // and since 1 != 2 nothing is selected.
                        int idx = findIdx(keyTexts.get(i), mRawTexts);
                        if (idx >= 0) {
                            texts.add(mDisplayTexts[idx]);
                        }
                    }
                    if (s == texts.size()) {
                        mWindow.setAdvancedMatchText(texts);
                    } else {
                        Timber.d("后端返回的文字不能完全匹配上!不能选中文字匹配!");
                    }
                }

                // 控件截图
                mWindow.setScreenshot(viewBind.bindPic.get());
            } else {
                // 默认选中，仅选中背景页数据
                mWindow.setPageDataChecked(true);
                // The page-only charts are drawn and the view chart is disabled, because there is
                // no component data to show.
                performShowPageDataOnlyOperation();
                mWindow.setViewChartEnabled(false);
                // 背景页截图
                mWindow.setScreenshot(pageBind.bindPic.get());
            }
            // The view action id is null when there is no view bind; the page action id is always
            // passed.
            mWindow.setActionId(viewBind == null ? null : viewBind.actionId, pageBind.actionId);
            mWindow.setLoading(false);
        }
    }

    /**
     * Checked draws component and page series together on both charts; unchecked draws the
     * component series only. The name arrays line up with the bind groups passed in.
     */
    public void performPageDataChecked(boolean checked) {
        if (checked) {
            // 同时显示
            mWindow.setViewChartData(new String[]{"控件按钮", "背景页面"}, produceLineData(viewBind, pageBind));
            mWindow.setPageChartData(new String[]{"控件按钮", "背景页面"}, produceLineDataUseRecentPUV(viewBind, pageBind));
        } else {
            // 仅仅显示控件组件数据
            mWindow.setViewChartData(new String[]{"控件按钮"}, produceLineData(viewBind, null));
            mWindow.setPageChartData(new String[]{"控件按钮"}, produceLineDataUseRecentPUV(viewBind, null));
        }
    }

    /**
     * Used when there is no usable view bind, and passes null for the component series.
     */
    public void performShowPageDataOnlyOperation() {
        mWindow.setViewChartData(new String[]{"背景页面"}, produceLineData(null, pageBind));
        mWindow.setPageChartData(new String[]{"背景页面"}, produceLineDataUseRecentPUV(null, pageBind));
    }

    /**
     * Builds the full-range chart. Each non-null bind adds a PV and a UV dataset, with different
     * colors for the component and the page. The x labels come from the first bind given, and from
     * the second only when the first is null. Only positions 0, 2, 4 and 6 keep their text, so a
     * 7-point series shows four labels.
     */
    private LineData produceLineData(BindInfo bindInfo1, BindInfo bindInfo2) {
        List<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        List<String> xVals = new ArrayList<String>();

        if (bindInfo1 != null) {
            List<Entry> yPv = new ArrayList<Entry>();
            List<Entry> yUv = new ArrayList<Entry>();
            for (int i = 0; i < bindInfo1.label.length; i++) {
                String label = carePos(i, 1) ? bindInfo1.label[i] : "";
                xVals.add(label);
                // The charting library's Entry takes the value first and the x index second, so
                // point i lines up with xVals[i].
                yPv.add(new Entry(bindInfo1.pv[i], i));
                yUv.add(new Entry(bindInfo1.uv[i], i));
            }
            LineDataSet pv = new LineDataSet(yPv, "PV");
            pv.setColor(mExtension.getColor(R.color.atom_qavpm_colorOrange));
            LineDataSet uv = new LineDataSet(yUv, "UV");
            uv.setColor(mExtension.getColor(R.color.atom_qavpm_colorGrass));
            dataSets.add(pv);
            dataSets.add(uv);
        }

        if (bindInfo2 != null) {
            List<Entry> yPv = new ArrayList<Entry>();
            List<Entry> yUv = new ArrayList<Entry>();
            // The second bind reuses the first bind's labels; padding in
            // ensureDataSetsTheSameWidth keeps the lengths equal.
            boolean resetLabel = xVals.isEmpty();
            for (int i = 0; i < bindInfo2.label.length; i++) {
                if (resetLabel) {
                    String label = carePos(i, 1) ? bindInfo2.label[i] : "";
                    xVals.add(label);
                }
                yPv.add(new Entry(bindInfo2.pv[i], i));
                yUv.add(new Entry(bindInfo2.uv[i], i));
            }
            LineDataSet pv = new LineDataSet(yPv, "PV");
            pv.setColor(mExtension.getColor(R.color.atom_qavpm_colorPink));
            LineDataSet uv = new LineDataSet(yUv, "UV");
            uv.setColor(mExtension.getColor(R.color.atom_qavpm_colorPurple));
            dataSets.add(pv);
            dataSets.add(uv);
        }

        return new LineData(xVals, dataSets);
    }

    /**
     * Same structure as produceLineData, but reads the recent label, pv and uv arrays and keeps
     * labels only at positions 0, 12, 24, 36 and 47.
     */
    private LineData produceLineDataUseRecentPUV(BindInfo bindInfo1, BindInfo bindInfo2) {
        List<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        List<String> xVals = new ArrayList<String>();

        if (bindInfo1 != null) {
            List<Entry> yPv = new ArrayList<Entry>();
            List<Entry> yUv = new ArrayList<Entry>();
            for (int i = 0; i < bindInfo1.recentLabel.length; i++) {
                String label = carePos(i, 2) ? bindInfo1.recentLabel[i] : "";
                xVals.add(label);
                yPv.add(new Entry(bindInfo1.recentPv[i], i));
                yUv.add(new Entry(bindInfo1.recentUv[i], i));
            }
            LineDataSet pv = new LineDataSet(yPv, "PV");
            pv.setColor(mExtension.getColor(R.color.atom_qavpm_colorOrange));
            LineDataSet uv = new LineDataSet(yUv, "UV");
            uv.setColor(mExtension.getColor(R.color.atom_qavpm_colorGrass));
            dataSets.add(pv);
            dataSets.add(uv);
        }

        if (bindInfo2 != null) {
            List<Entry> yPv = new ArrayList<Entry>();
            List<Entry> yUv = new ArrayList<Entry>();
            boolean resetLabel = xVals.isEmpty();
            for (int i = 0; i < bindInfo2.recentLabel.length; i++) {
                if (resetLabel) {
                    String label = carePos(i, 2) ? bindInfo2.recentLabel[i] : "";
                    xVals.add(label);
                }
                yPv.add(new Entry(bindInfo2.recentPv[i], i));
                yUv.add(new Entry(bindInfo2.recentUv[i], i));
            }
            LineDataSet pv = new LineDataSet(yPv, "PV");
            pv.setColor(mExtension.getColor(R.color.atom_qavpm_colorPink));
            LineDataSet uv = new LineDataSet(yUv, "UV");
            uv.setColor(mExtension.getColor(R.color.atom_qavpm_colorPurple));
            dataSets.add(pv);
            dataSets.add(uv);
        }

        return new LineData(xVals, dataSets);
    }

    /**
     * Type 1 selects the full-chart positions and type 2 the recent-chart positions; any other
     * type gives false.
     */
    private boolean carePos(int pos, int type) {
        boolean b = false;
        switch (type) {
            case 1:
                b = containsIt(pos, CARE_POSITION_TYPE_1);
                break;
            case 2:
                b = containsIt(pos, CARE_POSITION_TYPE_2);
                break;
        }
        return b;
    }

    private boolean containsIt(int i, int[] pos) {
        for (int p : pos) {
            if (i == p) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the index of the first element equal to from, or -1 when from or set is null or
     * nothing matches.
     */
    private int findIdx(String from, String[] set) {
        if (from != null && set != null) {
            for (int i = 0; i < set.length; i++) {
                if (from.equals(set[i])) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    private boolean isValidBind(BindInfo bindInfo) {
        // A flag of -1 marks a bind the server could not resolve; such binds are not charted,
        // uploaded or saved.
        return bindInfo != null && bindInfo.flag != -1;
    }

    /**
     * Only weak references are stored; the bitmaps stay reachable through mScreenshots while it
     * holds this ScreenshotInfo. pageBind must be non-null.
     */
    private void processBindInfos(BindInfo viewBind, BindInfo pageBind, ScreenshotInfo screenshotInfo) {
        if (viewBind != null) {
            viewBind.bindPic = new WeakReference<>(screenshotInfo.viewImage);
        }
        pageBind.bindPic = new WeakReference<>(screenshotInfo.contextImage);
    }

    public void performSaveBindOperation() {
        // Saves and then closes the window on success.
        saveBindInfo(true);
    }

    //保存组件数据
    public void saveBindInfo(final boolean exitAfterSaved) {
        // Refused while any query or save shows loading, so a save can't run on binds that are
        // still being replaced.
        if (mWindow.isLoading()) {
            mExtension.showToast("任务忙, 请稍后");
        } else {
            if (spSaveBind != null && !spSaveBind.isUnsubscribed()) {
                spSaveBind.unsubscribe();
            }

            // Local copies pin the binds being saved, so a query that replaces the fields mid-save
            // does not change what is sent.
            final BindInfo viewBind = this.viewBind;
            final BindInfo pageBind = this.pageBind;
            // The window receives the binds before the upload and save requests are built from
            // them.
            mWindow.syncBindInfos(viewBind, pageBind);
            mWindow.setLoading(true);

            final long start = System.currentTimeMillis();

            // Screenshots are uploaded first, and their URLs are written into picUrl. The reduce
            // step emits one response, so the save request runs once, after all uploads finish.
            spSaveBind = buildUploadPicObservable(viewBind, pageBind)
                    .flatMap(new Func1<BaseResponse, Observable<BaseResponse>>() {
                        @Override
                        public Observable<BaseResponse> call(BaseResponse baseResponse) {
                            return buildSaveBindObservable(viewBind, pageBind);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BaseResponse>() {
                        @Override
                        public void call(BaseResponse baseResponse) {
                            Timber.d("QAVPM -> 保存组件接口耗时: %sms", System.currentTimeMillis() - start);
                            mExtension.showToast("保存成功");
                            mWindow.setLoading(false);
                            if (exitAfterSaved) {
                                mWindow.dismiss();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(final Throwable throwable) {
                            Timber.e(throwable, "保存组件信息失败");
                            mExtension.showToast(throwable.getMessage());
                            mWindow.setLoading(false);
                        }
                    });
        }
    }

    /**
     * Emits one response after uploading the screenshot of each valid bind that needs it. Binds
     * that need no upload contribute nothing, and defaultIfEmpty supplies a blank response so
     * callers still get one item. The reduce keeps a later response unless its status is 0: [0, 1]
     * and [1, 0] both give the status-1 response.
     */
    private Observable<BaseResponse> buildUploadPicObservable(final BindInfo viewBind, final BindInfo bgBind) {
        return Observable.just(viewBind, bgBind)
                .filter(new Func1<BindInfo, Boolean>() {
                    @Override
                    public Boolean call(BindInfo bindInfo) {
                        return isValidBind(bindInfo);
                    }
                })
                .flatMap(new Func1<BindInfo, Observable<UploadImageResponse>>() {
                    @Override
                    public Observable<UploadImageResponse> call(BindInfo bindInfo) {
                        if (!bindInfo.needUploadPic) {
                            return Observable.empty();
                        } else {
                            if (bindInfo.bindPic.get() == null) {
                                // An exception thrown inside the flatMap function is delivered to
                                // the subscriber's error callback.
                                throw new IllegalStateException("需要上传的截图不存在");
                            }

                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // JPEG at quality 100; the byte count is sent as its own text part
                            // next to the image.
                            bindInfo.bindPic.get().compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), baos.toByteArray());
                            RequestBody fileSize = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(baos.size()));
                            return mBindService.uploadImage(new BaseRequest<>(), fileBody, fileSize);
                        }
                    }
                }, new Func2<BindInfo, UploadImageResponse, BaseResponse>() {
                    @Override
                    public BaseResponse call(BindInfo bindInfo, UploadImageResponse baseResponse) {
                        // The result selector runs once per upload response and stores that
                        // response's URL on the bind it came from.
                        bindInfo.picUrl = baseResponse.data.url;
                        return baseResponse;
                    }
                })
                .defaultIfEmpty(new BaseResponse<>())
                .reduce(new Func2<BaseResponse, BaseResponse, BaseResponse>() {
                    @Override
                    public BaseResponse call(BaseResponse response1, BaseResponse response2) {
                        return response2.status == 0 ? response1 : response2;
                    }
                });
    }

    private Observable<BaseResponse> buildSaveBindObservable(BindInfo bindInfo1, BindInfo bindInfo2) {
        SaveBindInfoRequest saveBindInfoRequest = buildSaveBindRequest(bindInfo1, bindInfo2);
        return mBindService.saveBindInfo(saveBindInfoRequest);
    }

    private Observable<BaseResponse> buildUploadPicBindObservable(BindInfo bindInfo1, BindInfo bindInfo2) {
        SaveBindInfoRequest saveBindInfoRequest = buildSaveBindRequest(bindInfo1, bindInfo2);
        return mBindService.uploadPicBind(saveBindInfoRequest);
    }

    /**
     * Only valid binds go into the request, so it carries zero, one or two binds in view-then-page
     * order.
     */
    private SaveBindInfoRequest buildSaveBindRequest(BindInfo bindInfo1, BindInfo bindInfo2) {
        SaveBindInfoRequest request = new SaveBindInfoRequest();
        request.b = new SaveBindInfoRequest.SaveBindInfoData();
        List<SaveBindInfoRequest.BindInfo> res = new ArrayList<SaveBindInfoRequest.BindInfo>(2);
        if (isValidBind(bindInfo1)) {
            res.add(bindInfo1.buildRequest());
        }
        if (isValidBind(bindInfo2)) {
            res.add(bindInfo2.buildRequest());
        }
        request.b.binds = res.toArray(new SaveBindInfoRequest.BindInfo[res.size()]);
        return request;
    }

    /**
     * Maps one chosen display text to its raw text, falling back to the text itself when no pair
     * exists. Example: displays [Buy] and raws [h1] give ["h1"] and ["Buy"]. Empty text gives
     * empty lists, which queryBindInfo treats as text matching off.
     */
    public void performMatchChangedOperation(String matchIndex, String matchText) {
        String hashText = null;
        int idx = findIdx(matchText, mDisplayTexts);
        if (idx >= 0) {
            hashText = mRawTexts[idx];
        }
        if (TextUtils.isEmpty(hashText)) {
            hashText = matchText;
        }
        queryBindInfo(matchIndex, TextUtils.isEmpty(hashText) ? Collections.<String>emptyList() : Arrays.asList(hashText), TextUtils.isEmpty(matchText) ? Collections.<String>emptyList() : Arrays.asList(matchText));
    }


    /**
     * Multi-text version: each display text is mapped to its raw text or kept as is, in order. A
     * null or empty list turns text matching off.
     */
    public void performMatchChangedOperation(String matchIndex, List<String> texts) {
        if (!GroovyArrays.isEmpty(texts)) {
            // 文字多匹配
            List<String> hashText = new ArrayList<String>();
            int s = texts.size();
            for (int i = 0; i < s; i++) {
                int idx = findIdx(texts.get(i), mDisplayTexts);
                if (idx >= 0) {
                    hashText.add(mRawTexts[idx]);
                } else {
                    hashText.add(texts.get(i));
                }
            }
            queryBindInfo(matchIndex, hashText, texts);
        } else {
            queryBindInfo(matchIndex, null, null);
        }
    }

    /**
     * Resends the previous request with only manualPoint on the view key changed; the flag stays
     * on that request for any later resend.
     */
    public void performMatchCustomKeyOperation(boolean checked) {
        mWindow.setLoading(true);
        // 高级区域使用Custom Key查询组件信息
        if (mBeforeRequest != null) {
            mBeforeRequest.b.keys[0].manualPoint = checked;
            queryBindInfoQuickie(mBeforeRequest);
        } else {
            // The toggle is only meaningful after processData has sent a first query.
            throw new QAVException("重新请求失败!请联系rd解决!");
        }
    }


    public void performMatchTextOperation() {
        if (mDisplayTexts != null && mRawTexts != null) {
            // Any earlier dialog is closed first, so only one selection dialog exists.
            if (mListDialog != null) {
                mListDialog.dismiss();
            }
            // The window's current match texts are pre-checked in the dialog.
            List<String> curMText = mWindow.getAdvancedMatchText();
            List<String> displayTextsList = Arrays.asList(mDisplayTexts);
            mListDialog = new QAVListDialog.Builder(mWindow.getContext())
                    .setTitle("选择匹配文字")
                    .setNegative("重置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onClickReset((QAVListDialog) dialog);
                        }
                    })
                    .setDataSources(displayTextsList, new QAVListDialog.OnDialogItemClick() {
                        @Override
                        public void onItemClick(QAVListDialog dialog, ListView l, String items, int checked) {
                            if (!dialog.isMultiple()) {
                                // 单选的话，点一下就立马弹出去。
                                onClickSure(dialog);
                            }
                        }
                    })
                    .setChoices(curMText)
                    .setMultipleChoice(displayTextsList.size() > 1)// 只有一个为单选模式
                    .setPositive("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            onClickSure((QAVListDialog) dialogInterface);
                        }
                    })
                    .build();
            mListDialog.show();
        } else {
            mExtension.showToast("该控件无可匹配文字");
        }
    }

    /**
     * Reads the checked items and makes them the match texts, then requeries with the index only
     * if index matching is on. Checked ids are cast to positions, so the list adapter's ids must
     * equal item positions. Only a multi-choice dialog is dismissed here.
     */
    void onClickSure(QAVListDialog dialog) {
        if (dialog.getList().getCheckedItemCount() == 0) {
            Toast.makeText(ContextHolder.getContext(), "什么都没选！坑爹呢！", Toast.LENGTH_SHORT).show();
        } else {
            long[] checkIds = dialog.getList().getCheckedItemIds();
            List<String> strs = new ArrayList<String>();

            for (long id : checkIds) {
                strs.add((String) dialog.getList().getItemAtPosition((int) id));
            }

            mWindow.setAdvancedMatchText(strs);
            performMatchChangedOperation(mWindow.isOpenAdvancedMatchIndex() ? mWindow.getAdvancedMatchIndex() : null, strs);
            if (dialog.isMultiple()) {// 多选的情况
                dialog.dismiss();
            }
            mListDialog = null;
        }
    }

    void onClickReset(QAVListDialog dialog) {
        // cancel check
        ListView l = dialog.getList();
        int count = l.getAdapter().getCount();
        for (int id = 0; id < count; id++) {
            if (l.isItemChecked(id)) {
                l.setItemChecked(id, false);
            }
        }

        // Requeries without text only when texts were selected; the null String overload yields
        // empty text lists.
        if (!mWindow.getExtension().isEmpty(mWindow.getAdvancedMatchText())) {
            performMatchChangedOperation(mWindow.isOpenAdvancedMatchIndex() ? mWindow.getAdvancedMatchIndex() : null, (String) null);
            mWindow.clearAdvancedMatchText();
        }
        dialog.dismiss();
    }

    /**
     * 判断是否更新上传图片
     */
    public void uploadPic(final QueryBindInfoResponse response) {
        // Runs only when the view bind matches exactly one view id, so multi-point binds never
        // update pictures here.
        if (viewBind == null || viewBind.keys == null || viewBind.keys.size() != 1) {
            Timber.d("uploadPic ,but view bind error!");
            return;
        }
        if (spUpdatePicBind != null && !spUpdatePicBind.isUnsubscribed()) {
            spUpdatePicBind.unsubscribe();
        }

        final long start = System.currentTimeMillis();

        // Uses the same upload chain as saving, then sends the bind update with the uploaded URLs.
        // The loading flag is left untouched, so this runs in the background after a query.
        spUpdatePicBind = buildUploadPicObservable(viewBind, pageBind)
                .flatMap(new Func1<BaseResponse, Observable<BaseResponse>>() {
                    @Override
                    public Observable<BaseResponse> call(BaseResponse baseResponse) {
                        return buildUploadPicBindObservable(viewBind, pageBind);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResponse>() {
                    @Override
                    public void call(BaseResponse baseResponse) {
                        Timber.d("QAVPM -> 上传图片接口耗时: %sms", System.currentTimeMillis() - start);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        Timber.e(throwable, "保存组件信息失败");
                        mExtension.showToast("上传图片失败!" + throwable.getMessage());

                    }
                });
    }
}
