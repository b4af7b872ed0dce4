/*
 * A form view that adds one hybridId to the list handed in through setData. On confirm it trims
 * the input and rejects an id already in the list or an empty one with a toast. Otherwise it
 * appends a new HybridIdConfigure, saves the whole list as JSON under KEY_JS_BUNDLE_LOAD_WAY_DATA
 * and calls handler.onAddHybridId().
 */
package com.lantalio.react.devsupport.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.lantalio.react.devsupport.HybridIdConfigure;
import com.lantalio.react.devsupport.ReactSharedPreferenceUtil;
import com.lantalio.react.qrnlib.R;

import java.util.List;

/**
 * QRN模块，包加载方式，添加HybridId页面
 *
 */
public class ReactJsBundleAddView extends LinearLayout implements OnClickListener {
    private Context context;

    private EditText etAddHybridId;
    private Button btnAdd;

    // 数据
    List<HybridIdConfigure> hybridIdConfs;
    DevJsBundlerHandler handler;

    public ReactJsBundleAddView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ReactJsBundleAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        inflate(context, R.layout.layout_dev_jsbunlde_add, this);

        etAddHybridId = (EditText) findViewById(R.id.dev_jsbundle_et_add);

        btnAdd = (Button) findViewById(R.id.dev_jsbundle_way_add_confirm);

        btnAdd.setOnClickListener(this);
    }

    /**
     * Must run before the confirm button is used, since adding needs both a non-null list and
     * handler. The list is kept by reference and appended to in place.
     */
    public void setData(List<HybridIdConfigure> hybridIdConfs, DevJsBundlerHandler handler) {
        this.hybridIdConfs = hybridIdConfs;
        this.handler = handler;
    }

    private void addHybridId() {
        String hybridId = etAddHybridId.getText().toString().trim();
        // The duplicate check runs before the empty check and compares exact strings, so "abc" and
        // "ABC" are both accepted; each stored hybridId must be non-null.
        if (hybridIdConfs != null && hybridIdConfs.size() > 0) {
            for (HybridIdConfigure hybridIdConf : hybridIdConfs) {
                if (hybridIdConf.hybridId.equals(hybridId)) {
                    Toast.makeText(context, "此hybridId已被添加", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        if(!"".equals(hybridId)) {
            hybridIdConfs.add(new HybridIdConfigure(hybridId));
            // The whole list is rewritten, not just the new entry.
            ReactSharedPreferenceUtil.putPreferences(ReactSharedPreferenceUtil.KEY_JS_BUNDLE_LOAD_WAY_DATA, JSONArray.toJSON(hybridIdConfs).toString());
            Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
            handler.onAddHybridId();
        }else{
            Toast.makeText(context, "hybridId不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dev_jsbundle_way_add_confirm) {
            addHybridId();
        }
    }
}
