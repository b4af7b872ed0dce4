/*
 * Drives PullToRefreshListViewForScroll with synthetic touches to check that a pull shows in the
 * separate reflected layout rather than the header. A short pull springs back without refreshing,
 * while a long one switches the reflected label and fires the listener once. After
 * onRefreshComplete resets the list, another long pull fires it again.
 */
package com.handmark.pulltorefresh.library;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListViewForScrollTest {

    @Test
    public void pullsShowInTheReflectedLayoutWhileTheHeaderStaysHidden() {
        PullToRefreshListViewForScroll list = new PullToRefreshListViewForScroll(RuntimeEnvironment.getApplication());
        LoadingLayout reflect = list.getmReflectLayout();
        final int[] refreshes = new int[1];
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshes[0]++;
            }
        });
        // Before any pull, the reflected layout has no parent and the header loading view is gone.
        assertNull(reflect.getParent());
        assertEquals(View.GONE, list.getmHeaderLoadingView().getVisibility());

        touch(list, MotionEvent.ACTION_DOWN, 0);
        // A 40-pixel drag does not refresh: the listener count is still 0 until the long pull
        // below makes it 1.
        touch(list, MotionEvent.ACTION_MOVE, 40);
        assertEquals(View.VISIBLE, reflect.getVisibility());
        assertEquals(View.INVISIBLE, list.getHeaderLayout().getVisibility());
        touch(list, MotionEvent.ACTION_UP, 40);
        assertEquals(View.INVISIBLE, reflect.getVisibility());
        assertEquals(0, list.getScrollY());

        touch(list, MotionEvent.ACTION_DOWN, 0);
        // A 1000-pixel drag is far enough that the label already reads the release prompt before
        // the finger lifts.
        touch(list, MotionEvent.ACTION_MOVE, 1000);
        assertEquals("Release to refresh", ((TextView) reflect.getChildAt(0)).getText().toString());
        touch(list, MotionEvent.ACTION_UP, 1000);
        assertEquals("Refreshing...", ((TextView) reflect.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, reflect.getVisibility());
        assertEquals(View.INVISIBLE, list.getHeaderLayout().getVisibility());
        assertEquals(View.INVISIBLE, list.getmHeaderLoadingView().getVisibility());
        assertEquals(1, refreshes[0]);

        // The app has refreshed: the list goes back, and the next pull refreshes again.
        list.onRefreshComplete();
        assertEquals(View.INVISIBLE, reflect.getVisibility());
        assertEquals(0, list.getScrollY());
        touch(list, MotionEvent.ACTION_DOWN, 0);
        touch(list, MotionEvent.ACTION_MOVE, 1000);
        touch(list, MotionEvent.ACTION_UP, 1000);
        assertEquals(2, refreshes[0]);
    }

    /**
     * Sends one event at x 0 and the given y, with down time and event time equal; the event is
     * recycled right after dispatch, so it must not be kept.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 0, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
