/*
 * Wraps a list view's item click, long-click and selection listeners so each event is first
 * reported to an InjectViewTrigger built from the parent view's context, with the recording time
 * logged, and then passed on to the wrapped listener. The static setters wrap a listener unless it
 * is already a wrapper, then install it on an AdapterView directly or on any other object by
 * calling its setter through reflection. The constructor unwraps nested wrappers so each event is
 * recorded only once.
 */
package com.lantalio.qav.uelog;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

import com.lantalio.qav.module.logger.Timber;
import com.lantalio.qav.trigger.InjectViewTrigger;
import com.lantalio.qav.trigger.QTrigger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * ListView组件级装饰者模式<br>
 * 委托qav捕获事件<br>
 * 并将事件传递给被装饰者<br>
 *
 */
public class QavListListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		AdapterView.OnItemSelectedListener {
	/**
	 * Each field holds the unwrapped listener of one kind; a wrapper built through a public
	 * constructor sets just one of them and leaves the other two null.
	 */
	private final AdapterView.OnItemClickListener mItemClickListener;
	private final AdapterView.OnItemSelectedListener mItemSelectedListener;
	private final AdapterView.OnItemLongClickListener mItemLongClickListener;

	public QavListListener(AdapterView.OnItemClickListener listener) {
		this(listener, null, null);
	}

	public QavListListener(AdapterView.OnItemSelectedListener listener) {
		this(null, listener, null);
	}

	public QavListListener(AdapterView.OnItemLongClickListener listener) {
		this(null, null, listener);
	}

	/**
	 * Each loop peels off wrappers of its own kind. For example, wrapping a wrapper around
	 * listener A reads the inner wrapper's mItemClickListener, gets A, and stops. Without this,
	 * every event would reach the trigger once per layer. If an inner wrapper holds no listener of
	 * this kind, the result is null, and such events are then only recorded.
	 */
	private QavListListener(AdapterView.OnItemClickListener itemClickListener,
							AdapterView.OnItemSelectedListener itemSelectedListener,
							AdapterView.OnItemLongClickListener itemLongClickListener) {
		while (itemClickListener instanceof QavListListener) {
			QavListListener qavListListener = (QavListListener) itemClickListener;
			itemClickListener = qavListListener.mItemClickListener;
		}
		while (itemSelectedListener instanceof QavListListener) {
			QavListListener qavListListener = (QavListListener) itemSelectedListener;
			itemSelectedListener = qavListListener.mItemSelectedListener;
		}
		while (itemLongClickListener instanceof QavListListener) {
			QavListListener qavListListener = (QavListListener) itemLongClickListener;
			itemLongClickListener = qavListListener.mItemLongClickListener;
		}
		mItemClickListener = itemClickListener;
		mItemSelectedListener = itemSelectedListener;
		mItemLongClickListener = itemLongClickListener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the trigger call is timed; the delegate runs after the log line and is not included
		// in the figure.
		long curClickTime = SystemClock.elapsedRealtime();
		InjectViewTrigger injectViewTrigger = QTrigger.newInjectViewTrigger(parent.getContext());
		injectViewTrigger.onItemClick(parent, view, position);
		Timber.i("recode use " + (SystemClock.elapsedRealtime() - curClickTime));
		// With no delegate the click is still recorded, so wrapping a null listener keeps the
		// tracking.
		if (mItemClickListener != null) {
			mItemClickListener.onItemClick(parent, view, position, id);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		long curClickTime = SystemClock.elapsedRealtime();
		InjectViewTrigger injectViewTrigger = QTrigger.newInjectViewTrigger(parent.getContext());
		injectViewTrigger.onItemLongClick(parent, view, position);
		Timber.i("recode use " + (SystemClock.elapsedRealtime() - curClickTime));

		// With no long-click delegate this returns false, so the adapter view treats the long
		// press as not consumed.
		return mItemLongClickListener != null && mItemLongClickListener.onItemLongClick(parent, view, position, id);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		long curClickTime = SystemClock.elapsedRealtime();
		InjectViewTrigger injectViewTrigger = QTrigger.newInjectViewTrigger(parent.getContext());
		injectViewTrigger.onItemSelected(parent, view, position);
		Timber.i("recode use " + (SystemClock.elapsedRealtime() - curClickTime));

		if (mItemSelectedListener != null) {
			mItemSelectedListener.onItemSelected(parent, view, position, id);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		long curClickTime = SystemClock.elapsedRealtime();
		InjectViewTrigger injectViewTrigger = QTrigger.newInjectViewTrigger(parent.getContext());
		injectViewTrigger.onNothingSelected(parent);
		Timber.i("recode use " + (SystemClock.elapsedRealtime() - curClickTime));

		// onNothingSelected shares the selection delegate, because OnItemSelectedListener declares
		// both callbacks.
		if (mItemSelectedListener != null) {
			mItemSelectedListener.onNothingSelected(parent);
		}
	}


	/**
	 * 设置{@link android.widget.ListView}点击事件监听器
	 */
	public static void setOnItemClickListener(Object adapterView, AdapterView.OnItemClickListener listener) {
		// An existing wrapper is installed as is, which avoids a second layer; a null listener is
		// wrapped, so events are still recorded.
		if (!(listener instanceof QavListListener)) {
			listener = new QavListListener(listener);
		}

		// Non-AdapterView objects get their setter called by name with the listener interface as
		// the parameter type; a null target is silently skipped.
		if (adapterView instanceof AdapterView) {
			((AdapterView)adapterView).setOnItemClickListener(listener);
		} else if (adapterView != null) {
			invokeMethod(adapterView, "setOnItemClickListener", new Class[]{AdapterView.OnItemClickListener.class}, listener);
		}

	}

	/**
	 * 设置{@link android.widget.ListView}选中事件监听器
	 */
	public static void setOnItemSelectedListener(Object adapterView, AdapterView.OnItemSelectedListener listener) {
		if (!(listener instanceof QavListListener)) {
			listener = new QavListListener(listener);
		}

		if (adapterView instanceof AdapterView) {
			((AdapterView)adapterView).setOnItemSelectedListener(listener);
		} else if (adapterView != null) {
			invokeMethod(adapterView, "setOnItemSelectedListener", new Class[]{AdapterView.OnItemSelectedListener.class}, listener);
		}

	}

	/**
	 * 设置{@link android.widget.ListView}长按事件监听器
	 */
	public static void setOnItemLongClickListener(Object adapterView, AdapterView.OnItemLongClickListener listener) {
		if (!(listener instanceof QavListListener)) {
			listener = new QavListListener(listener);
		}

		if (adapterView instanceof AdapterView) {
			((AdapterView)adapterView).setOnItemLongClickListener(listener);
		} else if (adapterView != null) {
			invokeMethod(adapterView, "setOnItemLongClickListener", new Class[]{AdapterView.OnItemLongClickListener.class}, listener);
		}

	}

	/**
	 * Searches declared methods, including private ones, on the owner's class and then each
	 * superclass, stopping before Object. Errors thrown by the invoked method and access errors
	 * are rethrown as RuntimeException. If no class declares the method, the last
	 * NoSuchMethodException is wrapped and thrown. A null owner fails at getClass.
	 */
	public static Object invokeMethod(Object owner, String methodName, Class[] argsClass, Object... args) {
		Class ownerClass = owner.getClass();
		NoSuchMethodException exception = null;

		// walk up the class hierarchy until the declared method is found
		while (!ownerClass.equals(Object.class)) {
			try {
				Method method = ownerClass.getDeclaredMethod(methodName, argsClass);
				method.setAccessible(true);
				// Returns the method's result, or null for a void setter.
				return method.invoke(owner, args);
			} catch (NoSuchMethodException e) {
				exception = e;
				ownerClass = ownerClass.getSuperclass();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}

		// The exception is null only when the loop never ran, that is, when the owner is a plain
		// Object.
		if (exception != null) {
			throw new RuntimeException(exception);
		} else {
			return null;
		}
	}
}
