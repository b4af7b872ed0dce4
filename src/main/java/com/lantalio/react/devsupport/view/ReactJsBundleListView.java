/*
 * Renders each HybridIdConfigure of the given list as a tappable row labelled with its hybridId
 * and tagged with its index. A tap passes that index to handler.onItemHybridIdClick. A long press
 * asks for confirmation, then removes the entry, saves the remaining list as JSON under
 * KEY_JS_BUNDLE_LOAD_WAY_DATA and rebuilds the rows.
 */
package com.lantalio.react.devsupport.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lantalio.react.devsupport.HybridIdConfigure;
import com.lantalio.react.devsupport.ReactSharedPreferenceUtil;
import com.lantalio.react.qrnlib.R;

import java.util.List;

/**
 * QRN模块，包加载方式，HybridId列表
 *
 */
public class ReactJsBundleListView extends LinearLayout implements OnClickListener, OnLongClickListener {
    private Context context;
    private LayoutParams lp;

    // 列表Hybrid对应数据
    List<HybridIdConfigure> hybridIdConfs;
    private DevJsBundlerHandler handler;
    private AlertDialog alertDialog;

    public ReactJsBundleListView(Context context) {
        super(context);
        this.context = context;
    }

    public ReactJsBundleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * The list is kept by reference, so removals here change the caller's list; it must be
     * non-null because the rows are built at once.
     */
    public void setData(List<HybridIdConfigure> hybridIdDetails, DevJsBundlerHandler handler) {
        this.hybridIdConfs = hybridIdDetails;
        this.handler = handler;
        reflashData();
    }

    /**
     * Rows are rebuilt from scratch because their tags are list indices; after a removal every
     * later entry shifts down by one, and stale rows would pass wrong positions.
     */
    public void reflashData() {
        removeAllViews();
        for (int i = 0; i < hybridIdConfs.size(); i++) {
            addItemView(i);
        }
    }

    private void addItemView(int position) {
        TextView tv = new TextView(context);
        tv.setTextColor(getResources().getColor(R.color.common_white));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tv.setBackgroundColor(getResources().getColor(R.color.loading_color));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(dip2px(context, 10), dip2px(context, 5), dip2px(context, 10), dip2px(context, 5));
        // One LayoutParams, 40dp high with a 10dp bottom margin, is created once and shared by
        // every row.
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, dip2px(context, 40));
        }
        lp.setMargins(0, 0, 0, dip2px(context, 10));
        tv.setLayoutParams(lp);
        tv.setText(hybridIdConfs.get(position).hybridId);
        tv.setTag(position);
        tv.setClickable(true);
        tv.setOnClickListener(this);
        tv.setOnLongClickListener(this);
        addView(tv);
    }

    @Override
    public void onClick(View view) {
        if (view instanceof TextView) {
            handler.onItemHybridIdClick((int) view.getTag());
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public boolean onLongClick(View view) {
        if (view instanceof TextView) {
            // Final so the dialog listener can capture it; it is the index the row had when the
            // list was last rebuilt.
            final int position = (int) view.getTag();
            alertDialog = new AlertDialog.Builder(context).setMessage("确定删除此Hybrid?")
                    .setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hybridIdConfs.remove(position);
                            ReactSharedPreferenceUtil.putPreferences(ReactSharedPreferenceUtil.KEY_JS_BUNDLE_LOAD_WAY_DATA, JSONArray.toJSON(hybridIdConfs).toString());
                            reflashData();
                        }
                    }).create();
            alertDialog.cancel();
            alertDialog.show();
        }
        // Returning true consumes the long press, so the row's click handler does not also fire.
        return true;
    }
}
