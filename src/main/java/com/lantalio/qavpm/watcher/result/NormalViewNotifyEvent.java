/*
 * Describes a touched native view as a NotifyEvent. The on-screen rect is computed eagerly in the
 * constructor. The id, page id, index and texts are derived lazily on the first call to any getter
 * that needs them, and are then cached. The view is held weakly, so getCurrentView may return null
 * once the view is collected.
 */
package com.lantalio.qavpm.watcher.result;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.Checkable;

import com.lantalio.qav.Keygen;
import com.lantalio.qav.protocol.ProtocolGenerator;
import com.lantalio.qavpm.logger.Timber;
import com.lantalio.qavpm.utils.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class NormalViewNotifyEvent implements IWatcherResult.NotifyEvent {

    private WeakReference<View> currentViewRef;
    private String viewId = "";
    private String contextId = "";
    private String keyIdx = "";
    private String displayTexts = "";
    private String rawTexts = "";
    private Rect displayRect= new Rect();
    /**
     * Guards initKeyInfoIfNeed so the keygen work runs at most once. It is set before the work, so
     * a thrown failure is not retried and the fields keep whatever was assigned before the error.
     */
    private boolean init = false;

    public NormalViewNotifyEvent(View cView) {
        super();
        currentViewRef = new WeakReference<View>(cView);
        // The rect is captured when the event is created, so it reflects the view's position at
        // that moment, not when it is read.
        ViewUtil.computeGlobalAxisInfo(currentViewRef.get(), displayRect);
    }
    private void initKeyInfoIfNeed() {
        //只计算一次
        if(!init ) {
            init = true;
            try {
                Keygen keygen = new Keygen(currentViewRef.get());
                // Dialog views take their display texts from the dialog found under the root view,
                // after the interceptor has adjusted the keygen with that dialog.
                if (ViewUtil.isDialogView(currentViewRef.get())) {
                    ProtocolGenerator.AlertDialogFinder alertDialogFinder = ProtocolGenerator.AlertDialogFinder.newFinder(
                            currentViewRef.get().getRootView());
                    (new ProtocolGenerator.DialogKeygenInterceptor(alertDialogFinder)).beforeInterceptor(keygen);
                    displayTexts = keygen.getTextsByDialogForPM(alertDialogFinder) ;
                }else{
                    displayTexts = keygen.getTextsForPM() ;
                }
                rawTexts = keygen.texts;
                viewId = keygen.key;
                contextId = ViewUtil.getPageName(currentViewRef.get()) ;

                // For checkable views both texts are rewritten so that both states appear as
                // "选中:取消". The choice depends only on displayTexts. Example: "A:选中" becomes
                // "A:选中:取消", and "A" becomes "A:选中:取消". Text that already holds both words is left
                // alone, and empty texts skip this step.
                if(currentViewRef.get() instanceof Checkable) {
                    if(!TextUtils.isEmpty(rawTexts) && !TextUtils.isEmpty(displayTexts)) {
                        boolean checked = displayTexts.contains("选中");
                        boolean unchecked = displayTexts.contains("取消");
                        String checkStr = String.format("%s:%s","选中","取消");
                        if(checked && unchecked){
                            //do nothing!
                        }else if(checked){
                            rawTexts = rawTexts.replaceAll("选中",checkStr);
                            displayTexts = displayTexts.replaceAll("选中",checkStr);
                        }else if(unchecked ){
                            rawTexts = rawTexts.replaceAll("取消",checkStr);
                            displayTexts = displayTexts.replaceAll("取消",checkStr);
                        }else{
                            rawTexts = rawTexts+":"+checkStr;
                            displayTexts = displayTexts+":"+checkStr;
                        }
                    }
                }
                // The value -1 means no index; keyIdx then stays an empty string.
                if (keygen.idx != -1) {
                    keyIdx = keygen.idx + "";
                }


            } catch (Throwable t) {
                Timber.e(t, "QAVPM -> 无法获取LView相关信息");
            }
        }
    }
    @Override
    public View getCurrentView() {
        return currentViewRef.get();
    }

    @Override
    public List<String> getCurrentViewId() {
        initKeyInfoIfNeed() ;
        // Always a one-element list, which may hold an empty string.
        return Arrays.asList(viewId) ;
    }

    @Override
    public String getCurrentContextId() {
        initKeyInfoIfNeed() ;
        return contextId;
    }

    @Override
    public Rect getViewRectInDisplay() {
        return displayRect;
    }

    @Override
    public String getKeyIndex() {
        initKeyInfoIfNeed() ;
        return keyIdx;
    }

    @Override
    public String getRuledKeyTexts() {
        initKeyInfoIfNeed() ;
        return rawTexts;
    }

    @Override
    public String getDisplayTexts() {
        initKeyInfoIfNeed() ;
        return displayTexts;
    }

    @Override
    public boolean isNativeView() {
        return true;
    }

    @Override
    public IWatcherResult.NotifyTouchObject getTouchObject() {
        initKeyInfoIfNeed() ;
        // A fresh object is built on each call, but it shares the displayRect instance with this
        // event.
        IWatcherResult.NotifyTouchObject notifyObject = new IWatcherResult.NotifyTouchObject() ;
        notifyObject.id = viewId ;
        notifyObject.index = keyIdx ;
        notifyObject.viewRectInDisplay = displayRect ;

        return notifyObject ;
    }

}
