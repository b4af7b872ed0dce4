/*
 * Subclasses build a row once in newView and register its child ids with setIdToTag, then read the
 * children back in bindView through getViewFromTag instead of searching the tree on each bind.
 * getView reuses convertView when it is given, so bindView must reset everything it sets on a row.
 */
package com.lantalio.qavpm.framework;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of items: rows are made by newView and filled by bindView. Row child
 * views are cached on the row, view-holder style. Item ids are the positions.
 */
public abstract class QSimpleAdapter<T> extends BaseAdapter {
    private final Context mContext;
    private final List<T> mList;

    public QSimpleAdapter(Context context, List<T> list) {
        mContext = context;
        mList = list;
    }

    protected abstract View newView(Context context, ViewGroup parent);

    protected abstract void bindView(View view, Context context, T item, int position);

    protected void setIdToTag(View root, int id) {
        // The row's plain tag holds the id-to-view map, so a subclass must not use the row's
        // setTag for anything else.
        SparseArray<View> holder = (SparseArray<View>) root.getTag();
        if (holder == null) {
            holder = new SparseArray<>();
            root.setTag(holder);
        }
        // findViewById returns null for an id not in the row, and that null is cached as well.
        holder.put(id, root.findViewById(id));
    }

    protected <V extends View> V getViewFromTag(View root, int id) {
        SparseArray<View> holder = (SparseArray<View>) root.getTag();
        // With no cache on the row this falls back to findViewById; with a cache, an id that was
        // never registered gives null without any lookup.
        return (V) (holder == null ? root.findViewById(id) : holder.get(id));
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem is not asked for any position.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes when items are inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView == null ? newView(mContext, parent) : convertView;
        bindView(view, mContext, getItem(position), position);
        return view;
    }
}
