/*
 * Hosts the developer page for per-hybrid-id JS bundle loading settings and finishes at once in
 * release environments. It loads the saved HybridIdConfigure list from preferences and passes that
 * same list to a list view, an add view and a settings view, which call back through
 * DevJsBundlerHandler. Only one of the three containers is visible at a time. The callbacks switch
 * between them, and back navigation depends on which one is showing.
 */
package com.lantalio.react.devsupport;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lantalio.react.base.QRNBaseActivity;
import com.lantalio.react.devsupport.view.DevJsBundlerHandler;
import com.lantalio.react.devsupport.view.ReactJsBundleAddView;
import com.lantalio.react.devsupport.view.ReactJsBundleListView;
import com.lantalio.react.devsupport.view.ReactJsBundleSettingView;
import com.lantalio.react.env.QGlobalEnv;
import com.lantalio.react.qrnlib.R;

import java.util.ArrayList;
import java.util.List;

public class DevJsBundleLoadWayActivity extends QRNBaseActivity implements View.OnClickListener,DevJsBundlerHandler {
    private ViewGroup llContainer;
    private ReactJsBundleListView llHybridIdContainer;
    private Button btnAddHybridId;
    private ReactJsBundleAddView llAddContainer;
    private ReactJsBundleSettingView llDetailContainer;
    /**
     * Shared by reference with the child views; onCreate replaces it with the stored list or a
     * fresh empty one.
     */
    private List<HybridIdConfigure> hybridIdList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (QGlobalEnv.getInstance().isRelease()) {
            // In release the activity finishes before any layout is set, so none of the view
            // fields are assigned.
            this.finish();
        } else {
            setContentView(R.layout.layout_dev_jsbunlde_load_way);
            hybridIdList = ReactSharedPreferenceUtil.getHybridIdList();
            // getHybridIdList returns null when nothing is stored or the stored JSON fails to
            // parse. An empty list is used instead so the child views get a non-null list.
            if(hybridIdList == null){
                hybridIdList = new ArrayList<>();
            }
            initMainView();
        }
    }

    private void initMainView(){
        llContainer = (ViewGroup) findViewById(R.id.dev_jsbundle_container);
        llHybridIdContainer = (ReactJsBundleListView) findViewById(R.id.dev_jsbundle_hybridId_container);
        btnAddHybridId = (Button) findViewById(R.id.dev_jsbundle_btn_add);
        llAddContainer = (ReactJsBundleAddView) findViewById(R.id.dev_jsbundle_add_container);
        llDetailContainer = (ReactJsBundleSettingView) findViewById(R.id.dev_jsbundle_detail_container);
        // Both views get the same list instance, so an entry added through the add view reaches
        // the list view when it refreshes.
        llHybridIdContainer.setData(hybridIdList, this);
        llAddContainer.setData(hybridIdList, this);

        llContainer.setVisibility(View.VISIBLE);
        llAddContainer.setVisibility(View.GONE);
        llDetailContainer.setVisibility(View.GONE);
        btnAddHybridId.setOnClickListener(this);
    }

    private void initAddHybridIdView() {
        llContainer.setVisibility(View.GONE);
        llAddContainer.setVisibility(View.VISIBLE);
        llDetailContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v){
        if (v.getId() == R.id.dev_jsbundle_btn_add) {
            initAddHybridIdView();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity only from the main list. The detail view handles back itself,
        // and the add view returns to the list.
        if(llContainer.getVisibility() == View.VISIBLE){
            super.onBackPressed();
            return;
        }
        if(llDetailContainer.getVisibility() == View.VISIBLE){
            llDetailContainer.onBackPressed();
            return;
        }
        if(llAddContainer.getVisibility() == View.VISIBLE){
            onBackFromView();
            return;
        }
    }

    @Override
    public void onAddHybridId(){
        // Runs after an entry is added: the list view reloads, then only the main list is shown.
        llHybridIdContainer.reflashData();
        llContainer.setVisibility(View.VISIBLE);
        llAddContainer.setVisibility(View.GONE);
        llDetailContainer.setVisibility(View.GONE);
    }

    @Override
    public void onBackFromView(){
        llDetailContainer.setVisibility(View.GONE);
        llContainer.setVisibility(View.VISIBLE);
        llAddContainer.setVisibility(View.GONE);
    }

    @Override
    public void onItemHybridIdClick(Integer position){
        // position is an index into hybridIdList, the list the list view was given.
        llDetailContainer.setData(hybridIdList, position, this);
        llContainer.setVisibility(View.GONE);
        llAddContainer.setVisibility(View.GONE);
        llDetailContainer.setVisibility(View.VISIBLE);
    }
}
