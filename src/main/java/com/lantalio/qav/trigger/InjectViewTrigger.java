/*
 * Turns adapter-view item events into view actions recorded through ViewTrigger.onViewAction, each
 * under one of four action names. The three item events pass an interceptor that puts the position
 * on the Keygen. Nothing-selected passes no interceptor, so its record gets no index from here.
 */
package com.lantalio.qav.trigger;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.lantalio.qav.Keygen;

/**
 * List item events from the listeners QavListListener wraps; the item position is the record's
 * index.
 */
public class InjectViewTrigger extends ViewTrigger {

    public static final String ACTION_ITEM_CLICK = "itemClick";
    public static final String ACTION_ITEM_LONG_CLICK = "itemLongClick";
    public static final String ACTION_ITEM_SELECTED = "itemSelected";
    public static final String ACTION_NOTHING_SELECTED = "nothingSelected";

    InjectViewTrigger(Context context) {
        super(context);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position) {
        onItemAction(ACTION_ITEM_CLICK, parent, view, position);
    }

    public void onItemLongClick(AdapterView<?> parent, View view, int position) {
        onItemAction(ACTION_ITEM_LONG_CLICK, parent, view, position);
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position) {
        onItemAction(ACTION_ITEM_SELECTED, parent, view, position);
    }

    public void onNothingSelected(AdapterView<?> parent) {
        // There is no row or position here, so the AdapterView itself is the view and no
        // interceptor is given.
        onViewAction(ACTION_NOTHING_SELECTED, parent, null);
    }

    private void onItemAction(String action, AdapterView<?> parent, View view, final int position) {
        // When the row view is null the AdapterView stands in, so the record still has a view to
        // describe; position is final so the anonymous interceptor can capture it.
        onViewAction(action, view == null ? parent : view, new Keygen.KeygenInterceptor() {
            @Override
            public void beforeInterceptor(Keygen keygen) {
                // The captured position becomes the key's index, e.g. a click on row 3 gives index
                // 3.
                keygen.setIdx(position);
            }
        });
    }
}
