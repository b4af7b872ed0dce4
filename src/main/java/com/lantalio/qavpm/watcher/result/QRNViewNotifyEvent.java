/*
 * Holds a view description whose ids, texts, index and location are all supplied by the caller.
 * Nothing is deferred: the constructor escapes the page id and builds the key, and every getter
 * returns a stored field.
 */
package com.lantalio.qavpm.watcher.result;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.lantalio.qav.protocol.ProtocolGenerator;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

/**
 * QRN的View 调用
 *
 */
public class QRNViewNotifyEvent implements IWatcherResult.NotifyEvent {

	private String contextId ;
	private WeakReference<View> viewWR ;
	private String viewId ;
	private String index ;
	private String displayTexts ;
	private String rawTexts  ;
	private Rect axis ;
	
	public QRNViewNotifyEvent(WeakReference<View> viewWR, String contextId , String viewId , String customKey ,String index ,
	String displayTexts , String rawTexts , Rect location) {
		super();
		this.viewWR = viewWR;
		this.contextId = replace(contextId) ;
		// The key is built from the unescaped contextId parameter, not the escaped field. The key
		// and getCurrentContextId can therefore differ when the id contains reserved characters.
		this.viewId = ProtocolGenerator.generateKey(contextId,viewId,customKey);
		this.index = index ;
		this.displayTexts = displayTexts ;
		this.rawTexts = rawTexts ;
		this.axis = location ;
	}
	@Override
	public View getCurrentView() {
		return viewWR.get();
	}

	@Override
	public List<String> getCurrentViewId() {
		return Arrays.asList(viewId)  ;
	}

	@Override
	public String getCurrentContextId() {
		return contextId;
	}

	@Override
	public Rect getViewRectInDisplay() {
		return axis;
	}

	@Override
	public String getKeyIndex() {
		return index ;
	}

	@Override
	public String getRuledKeyTexts() {
		return rawTexts ;
	}

	@Override
	public String getDisplayTexts() {
		return displayTexts	;
	}

	@Override
	public boolean isNativeView() {
		return true ;
	}

	@Override
	public IWatcherResult.NotifyTouchObject getTouchObject() {
		IWatcherResult.NotifyTouchObject notifyObject = new IWatcherResult.NotifyTouchObject() ;
		notifyObject.id = viewId ;
		notifyObject.index = index ;
		notifyObject.viewRectInDisplay = axis ;

		return notifyObject ;
	}

	/**
	 * Swaps |, *, : and & for their full-width forms and a newline for 、Ｎ, then trims. Null or
	 * empty input is returned as is. Example: " a:b " becomes "a：b".
	 */
	private static String replace(String text){
		return TextUtils.isEmpty(text)?text:text.replace("|","｜").replace("*","＊").replace(":","：").replace("&","＆").replace("\n","、Ｎ").trim() ;
	}

}
