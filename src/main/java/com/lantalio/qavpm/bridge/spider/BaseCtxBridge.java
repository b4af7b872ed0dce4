/*
 * Lazily creates one shared instance and offers static helpers that return the application
 * context, or a caller-given one when that is unavailable.
 */
package com.lantalio.qavpm.bridge.spider;

import android.content.Context;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.qavpm.bridge.Bridge;

public class BaseCtxBridge extends Bridge {

	public static BaseCtxBridge instance;
	
	/**
	 * 单例
	 */
	public static BaseCtxBridge getInstance() {
		if (instance == null) {
			synchronized(BaseCtxBridge.class) {
				if (instance == null) {
					instance = new BaseCtxBridge();
				}
			}
		}
		return instance;
	}

	/**
	 * 上下文
	 */
	public static Context getContext() {
		return QApplication.getContext();
	}

	/**
	 * 真实的上下文，取不到时使用传入的上下文
	 */
	public static Context getRealContext(Context context) {
		// A thrown error or a null result both fall back to the argument.
		try {
			Context ctx = getContext();
			return ctx != null ? ctx : context;
		} catch (Throwable t) {
			return context;
		}
	}
}
