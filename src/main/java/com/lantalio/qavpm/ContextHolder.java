/*
 * Keeps one process-wide Context set by setContext. getApplication returns it when it is the
 * Application, or else casts its application context, so setContext must run before
 * getApplication, which otherwise throws NullPointerException.
 */
package com.lantalio.qavpm;

import android.app.Application;
import android.content.Context;

public class ContextHolder {
	private static Context sContextHolder ;

	public static void setContext(Context context){
		sContextHolder = context ;
	}

	public static Context getContext() {
		return sContextHolder ;
	}

	public static Application getApplication() {
		if (sContextHolder instanceof Application) {
			return (Application) sContextHolder;
		} else {
			return (Application) sContextHolder.getApplicationContext();
		}
	}
}
