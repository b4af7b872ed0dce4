// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.views.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A list whose items are the views the page adds to it, shown through a RecyclerView.
 */
public class RecyclerViewBackedScrollView extends RecyclerView {

    private static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class ReactListAdapter extends RecyclerView.Adapter<ViewHolder> {
        private final List<View> mViews = new ArrayList<>();

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(new FrameLayout(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            FrameLayout itemView = (FrameLayout) holder.itemView;
            View row = mViews.get(position);
            if (row.getParent() != itemView) {
                if (row.getParent() != null) {
                    ((ViewGroup) row.getParent()).removeView(row);
                }
                itemView.removeAllViews();
                itemView.addView(row);
            }
        }

        @Override
        public int getItemCount() {
            return mViews.size();
        }
    }

    private final ReactListAdapter mAdapter = new ReactListAdapter();

    /**
     * Unlike React Native's own view, this stub sends the page no scroll or content-size events.
     */
    public RecyclerViewBackedScrollView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(mAdapter);
    }

    public void addViewToAdapter(View child, int index) {
        mAdapter.mViews.add(index, child);
        mAdapter.notifyItemInserted(index);
    }

    public void removeViewFromAdapter(int index) {
        mAdapter.mViews.remove(index);
        mAdapter.notifyItemRemoved(index);
    }

    public View getChildAtFromAdapter(int index) {
        return mAdapter.mViews.get(index);
    }

    public int getDataSourceSize() {
        return mAdapter.getItemCount();
    }
}
