/*
 * Application lifecycle callbacks that give each activity a page id, report page loads and
 * page-to-page transitions, capture the text of the page being left, and track moves to and from
 * the background. The page id is stored as a tag on the decor view after creation, written into
 * the instance-state bundle, and reused when the activity is recreated. On resume of a different
 * page, a main-thread post records the transition from the remembered current page, captures the
 * previous activity's text through TextCaptureManager, and then makes the new page current.
 */
package com.lantalio.qav.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.qav.QAV;
import com.lantalio.qav.core.cb.IViewBinder;
import com.lantalio.qav.core.worker.EasyWorker;
import com.lantalio.qav.core.worker.IWatchWork;
import com.lantalio.qav.module.lifecycle.LifecycleCallback;
import com.lantalio.qav.module.logger.Timber;
import com.lantalio.qav.trigger.QTrigger;
import com.lantalio.qav.trigger.TriggerHook;
import com.lantalio.qav.uelog.IDUtils;
import com.lantalio.qav.uelog.QAVLog;

public class WatchMan implements LifecycleCallback {

	private static final String TAG = WatchMan.class.getSimpleName();

	/**
	 * 页面序号ID
	 */
	protected static final String PAGE_ID = "_page_id_";
	/**
	 * rootView 保存pageId的Key.
	 */
	protected static final int KEY_PAGE_ID = IDUtils.fakeGenId();

	/**
	 * Set by onActivityStopped when the app seems to go to the background. The next
	 * onActivityStarted clears it and reports a restart, so each trip fires pause and restart
	 * once.
	 */
	private boolean isBackToDesktop = false;

	/**
	 * 当前的activity
	 */
	protected String currentActivityName;
	/**
	 * 当前的页面，为pageName的缓存
	 */
	protected String currnetPageName;
	/**
	 * 当前页面ID
	 */
	protected String currnetPageId;
	// 工作线程Handler
	public Handler mWorkHandler;
	protected Handler myHandler;
	public IWatchWork mWork;

	public WatchMan(Handler workHandler, IViewBinder callback) {
		mWork = new EasyWorker(workHandler, callback);
		mWorkHandler = workHandler;
	}

	@Override
	public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
		Timber.d("onActivityCreated(%s)", activity.getClass().getSimpleName());

		final Long start = System.currentTimeMillis();
		final String pageId;
		if (savedInstanceState != null && savedInstanceState.containsKey(PAGE_ID)) {
			pageId = savedInstanceState.getString(PAGE_ID);
		} else {
			// A fresh page id is the creation time in milliseconds, as text.
			pageId = String.valueOf(start);
		}

		if (myHandler == null) {
			myHandler = new Handler(Looper.getMainLooper());
		}

		// Posted to the main looper so it runs after onCreate has set the content view. The time
		// until it runs is reported as the render duration, and then the decor view is tagged with
		// the page id.
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				Long renderDuration = System.currentTimeMillis() - start;
				QTrigger.newAppEventTrigger(activity).pageLoadDuration(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0), renderDuration);
				View view = activity.getWindow().peekDecorView();
				Timber.d("%s, handler post run,rootView = %s", activity.getClass().getName(), view);
				if (view != null) {
					view.setTag(KEY_PAGE_ID, pageId);
				}
			}
		});

	}

	@Override
	public void onActivityStarted(final Activity activity) {
		Timber.d("onActivityStarted(%s)", activity.getClass().getSimpleName());
		if (isBackToDesktop) {
			isBackToDesktop = false;
			QTrigger.newAppEventTrigger(activity).restart();
			TriggerHook.eventRestart(activity);
		}
	}

	@Override
	public void onActivityResumed(final Activity activity) {

		long start = System.currentTimeMillis();
		final String activityName = QAVLog.getPageName(activity);
		Long end = System.currentTimeMillis();
		Timber.d("activity(%s) onBind waste %d ms ", activityName, (end - start));

		// Only a change of page name does anything; resuming the same page again is ignored.
		if (!activityName.equals(currentActivityName)) {
			if (myHandler == null) {
				myHandler = new Handler(Looper.getMainLooper());
			}
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					View rootView = activity.getWindow().peekDecorView();
					if (rootView != null) {
						String pageName = QAVLog.getPageName(activity);
						// The current* fields still describe the previous page here, because they
						// are only overwritten at the end of this runnable.
						final String pageId = (String) rootView.getTag(KEY_PAGE_ID);
						// 记录旧页 -> 新页的跳转关系
						QTrigger.newPageTrigger(activity).activityTo(currnetPageName, pageName, currnetPageId, pageId);

						/**
						 *  抓取上一个页面的文本
						 */
						try {
							TextCaptureManager manager = TextCaptureManager.getInstance();
							final Activity lastActivity = manager.getLastActivity();
							// Skipped on the first page, when no page id has been recorded yet,
							// and when the manager no longer holds the previous activity.
							if (lastActivity != null && !TextUtils.isEmpty(currnetPageId)) {

								final String lastPageName = QAVLog.getPageName(lastActivity);

								Timber.d("成功找到上一个Activity(%s)", lastPageName);

								TextCapture capture = manager.obtain(currnetPageId, new TextCaptureManager.Creator() {
									@Override
									public TextCapture create() {
										return new TextCapture(lastActivity, lastPageName,
												QAV.make(activity).getMWorkHandler());
									}
								});
								// capture() and record() either run inline or post to the same
								// work handler, so capture runs before record.
								capture.capture();
								capture.record();

								manager.release(currnetPageId);
							} else {
								Timber.d("上一个activity不存在或者被释放了!");
							}

							// The resumed activity becomes the manager's last activity, which is
							// captured when the next page is resumed.
							manager.catchActivity(activity);
						} catch (Throwable t) {
							Timber.e(t, "capture error");
						}

						// 记录当前页面信息
						currentActivityName = activityName;
						// If rootView was null, none of these fields change, so the next resume of
						// this activity tries again.
						currnetPageName = pageName;
						currnetPageId = pageId;
					}
				}
			});
			QAV.make(activity.getApplicationContext()).upload(false);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		Timber.d("onActivityPaused(%s)", activity.getClass().getSimpleName());
	}


	@Override
	public void onActivityStopped(Activity activity) {
		Timber.d("onActivityStopped(%s)", activity.getClass().getSimpleName());
		int stackCount = QApplication.getStackCount();
		String inStackName = QApplication.getInStackName();
		// A non-zero stack count with no in-stack name is taken as the app leaving the foreground;
		// any other stop only requests upload(false).
		if (stackCount != 0 && inStackName == null) {
			Timber.d("捕获到应用切换到后台的事件!");
			if (!isBackToDesktop) {
				Timber.d("应用切到后台!强制上传QAV日志");
				isBackToDesktop = true;
				QTrigger.newAppEventTrigger(activity).pause();
				QAV.make(activity.getApplicationContext()).upload(true);

				TriggerHook.eventPause(activity);
			}
		} else {
			QAV.make(activity.getApplicationContext()).upload(false);
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		Timber.d("onActivitySaveInstanceState(%s)", activity.getClass().getSimpleName());
		if (outState != null && activity.getWindow().peekDecorView() != null) {
			// The tag may still be null if the post from onActivityCreated has not run yet.
			outState.putString(PAGE_ID, (String) activity.getWindow().peekDecorView().getTag(KEY_PAGE_ID));
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Only logs how long the class-name lookup took.
		long start = System.currentTimeMillis();
		String activityName = activity.getClass().getSimpleName();
		Long end = System.currentTimeMillis();
		Timber.d("activity(%s) onDestroy waste %d ms ", activityName, (end - start));
	}

}
