/*
 * Edits one HybridIdConfigure picked by index from the list passed to setData, which must run
 * before any of its buttons is used. selEnvType holds the pending DEV, BETA or RELEASE choice;
 * radio taps only change it, and checkDetailModule keeps the three buttons and highlighted
 * sections in step with it. saveDetail validates the form for that choice, copies it into the
 * selected entry and writes the whole list to preferences; the two save buttons then go back
 * through the handler or restart the app. onBackPressed compares the form with the stored entry
 * and asks before leaving with unsaved edits.
 */
package com.lantalio.react.devsupport.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.lantalio.react.devsupport.HybridIdConfigure;
import com.lantalio.react.devsupport.ReactSharedPreferenceUtil;
import com.lantalio.react.env.EnvType;
import com.lantalio.react.env.QGlobalEnv;
import com.lantalio.react.qrnlib.R;
import com.lantalio.react.utils.AppExitUtil;

import java.util.List;

/**
 * QRN模块，包加载方式设置页面
 *
 */
public class ReactJsBundleSettingView extends LinearLayout implements OnClickListener {
    private Context context;

    // 设置界面
    private ViewGroup llDev;
    private ViewGroup llBeta;
    private ViewGroup llRelease;

    private EditText etHybridId; // 用于修改Hybrid或更新ID
    private RadioButton rbLocalServer;
    private EditText etHost;
    private EditText etPort;
    private CheckBox cbDebug;
    private CheckBox cbDebugMode;
    private CheckBox cbMinifyFrame;
    private RadioButton rbBeta;
    private EditText etBetaBranch;
    private RadioButton rbRelease;
    private Button btnSave;
    private Button btnSaveLoad;

    // 数据
    List<HybridIdConfigure> hybridIdDetails;
    private DevJsBundlerHandler handler;

    private EnvType selEnvType;
    /**
     * The same object as the list element, so saveDetail edits the list in place and the debug
     * check can skip it by reference.
     */
    private HybridIdConfigure selHybridIdConf;

    public ReactJsBundleSettingView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ReactJsBundleSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        inflate(context, R.layout.layout_dev_jsbunlde_load_setting, this);

        llDev = (ViewGroup) findViewById(R.id.dev_jsbundle_ll_dev);
        llBeta = (ViewGroup) findViewById(R.id.dev_jsbundle_ll_beta);
        llRelease = (ViewGroup) findViewById(R.id.dev_jsbundle_ll_release);

        etHybridId = (EditText) findViewById(R.id.dev_jsbundle_et_hybridId);
        rbLocalServer = (RadioButton) findViewById(R.id.dev_jsbundle_rb_local_server);
        etHost = (EditText) findViewById(R.id.dev_jsbundle_et_host);
        etPort = (EditText) findViewById(R.id.dev_jsbundle_et_port);
        cbDebug = (CheckBox) findViewById(R.id.dev_jsbundle_cb_debug);
        cbDebugMode = (CheckBox) findViewById(R.id.dev_jsbundle_cb_debug_mode);
        cbMinifyFrame = (CheckBox) findViewById(R.id.dev_jsbundle_cb_minify_frame);
        rbBeta = (RadioButton) findViewById(R.id.dev_jsbundle_rb_beta);
        etBetaBranch = (EditText) findViewById(R.id.dev_jsbundle_et_beta_branch);
        rbRelease = (RadioButton) findViewById(R.id.dev_jsbundle_rb_release);
        btnSave = (Button) findViewById(R.id.dev_jsbundle_detail_save);
        btnSaveLoad = (Button) findViewById(R.id.dev_jsbundle_detail_save_reload);

        rbLocalServer.setOnClickListener(this);
        rbBeta.setOnClickListener(this);
        rbRelease.setOnClickListener(this);

        cbDebug.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnSaveLoad.setOnClickListener(this);
    }

    public void setData(List<HybridIdConfigure> hybridIdDetails, int position, DevJsBundlerHandler handler) {
        this.hybridIdDetails = hybridIdDetails;
        this.handler = handler;
        // position must be a valid index into the list.
        selHybridIdConf = hybridIdDetails.get(position);
        // In a release environment the local-server section is hidden, though its fields are still
        // filled here and read by saveDetail.
        if (QGlobalEnv.getInstance().isRelease()) {
            llDev.setVisibility(View.GONE);
        }
        // Null or empty stored values show as an empty field; port and branch use the same
        // mapping.
        etHybridId.setText(selHybridIdConf.hybridId == null || "".equals(selHybridIdConf.hybridId) ? "" : selHybridIdConf.hybridId);
        selEnvType = selHybridIdConf.envType;
        checkDetailModule();
        etHost.setText((selHybridIdConf.envType == null || "".equals(selHybridIdConf.host)) ? "" : selHybridIdConf.host);
        etPort.setText((selHybridIdConf.port == null || "".equals(selHybridIdConf.port)) ? "" : selHybridIdConf.port);
        cbDebug.setChecked(selHybridIdConf.debugInChrome);
        cbDebugMode.setChecked(selHybridIdConf.debugMode);
        cbMinifyFrame.setChecked(selHybridIdConf.minify);
        etBetaBranch
                .setText((selHybridIdConf.betaGitBranch == null || "".equals(selHybridIdConf.betaGitBranch)) ? "" : selHybridIdConf.betaGitBranch);
    }

    private boolean saveDetail() {
        boolean isOk = false;
        String hybridId = etHybridId.getText().toString().trim();
        String reactHost = etHost.getText().toString().trim();
        String reactPort = etPort.getText().toString().trim();
        String betaBranch = etBetaBranch.getText().toString().trim();
        // The id is written to the entry before the environment checks, so a failed check below
        // still leaves the new id on the in-memory entry, unsaved.
        if(hybridId != null && !"".equals(hybridId)) {
            selHybridIdConf.hybridId = hybridId;
            // DEV needs both host and port, BETA needs a branch, RELEASE needs neither. For
            // example, DEV with host filled and port empty shows the check message for Host或者Port
            // and returns false.
            if (selEnvType == EnvType.DEV && ("".equals(reactHost) || "".equals(reactPort))) {
                // 本地服务器拉取模式判断
                Toast.makeText(context, context.getString(R.string.jsload_way_modify_check, "Host或者Port"), Toast.LENGTH_SHORT).show();
            } else if (selEnvType == EnvType.BETA && "".equals(betaBranch)) {
                // Beta模式分支选择
                Toast.makeText(context, context.getString(R.string.jsload_way_modify_check, "分支"), Toast.LENGTH_SHORT).show();
            } else {
                // Only on this path, after validation, are the remaining fields and the
                // environment copied in and the whole list persisted as JSON; isOk becomes true
                // only here.
                selHybridIdConf.debugInChrome = cbDebug.isChecked();
                selHybridIdConf.debugMode = cbDebugMode.isChecked();
                selHybridIdConf.minify = cbMinifyFrame.isChecked();
                selHybridIdConf.host = reactHost;
                selHybridIdConf.port = reactPort;
                selHybridIdConf.betaGitBranch = betaBranch;
                selHybridIdConf.envType= selEnvType;
                ReactSharedPreferenceUtil.putPreferences(ReactSharedPreferenceUtil.KEY_JS_BUNDLE_LOAD_WAY_DATA, JSONArray.toJSON(hybridIdDetails).toString());
                isOk = true;
            }
        }else{
            Toast.makeText(context, context.getString(R.string.jsload_way_modify_check, "hybridIdConf"), Toast.LENGTH_SHORT).show();
        }
        return isOk;
    }

    @Override
    public void onClick(View view) {
        // A radio tap only changes the pending choice; checkDetailModule then sets all three
        // buttons and backgrounds from selEnvType.
        if (view instanceof RadioButton) {
            if (view == rbLocalServer) {
                selEnvType = EnvType.DEV;
            } else if (view == rbBeta) {
                selEnvType = EnvType.BETA;
            } else if (view == rbRelease) {
                selEnvType = EnvType.RELEASE;
            }
            checkDetailModule();
        } else if (view.getId() == R.id.dev_jsbundle_detail_save) {// 保存设定，返回
            // Both save paths act only when saveDetail returns true; on failure the toast is the
            // only feedback and the screen stays.
            if (saveDetail()) {
                handler.onBackFromView();
            }
        } else if (view.getId() == R.id.dev_jsbundle_detail_save_reload) {// 保存设定，重启
            if (saveDetail()) {
                AppExitUtil.restart2(context);
            }
        } else if (view.getId() == R.id.dev_jsbundle_cb_debug) {
            // 防止同一时间多个DebugInchrome
            if (cbDebug.isChecked()) {
                for (HybridIdConfigure hybridIdDetail : hybridIdDetails) {
                    if (selHybridIdConf != hybridIdDetail && hybridIdDetail.debugInChrome) {
                        Toast.makeText(context, hybridIdDetail.hybridId + "已处于DebugInChrome模式", Toast.LENGTH_SHORT).show();
                        cbDebug.setChecked(false);
                        break;
                    }
                }
            }
        }
    }

    private void checkDetailModule() {
        // selEnvType must be non-null: a switch on a null enum throws NullPointerException, so an
        // entry with no envType fails in setData.
        switch (selEnvType) {
            case DEV:
                rbLocalServer.setChecked(true);
                rbBeta.setChecked(false);
                rbRelease.setChecked(false);
                llDev.setBackgroundColor(getResources().getColor(R.color.js_bundle_selected_item));
                llBeta.setBackgroundColor(getResources().getColor(R.color.color_transparent));
                llRelease.setBackgroundColor(getResources().getColor(R.color.color_transparent));
                break;
            case BETA:
                rbLocalServer.setChecked(false);
                rbBeta.setChecked(true);
                rbRelease.setChecked(false);
                llDev.setBackgroundColor(getResources().getColor(R.color.color_transparent));
                llBeta.setBackgroundColor(getResources().getColor(R.color.js_bundle_selected_item));
                llRelease.setBackgroundColor(getResources().getColor(R.color.color_transparent));
                break;
            case RELEASE:
                rbLocalServer.setChecked(false);
                rbBeta.setChecked(false);
                rbRelease.setChecked(true);
                llDev.setBackgroundColor(getResources().getColor(R.color.color_transparent));
                llBeta.setBackgroundColor(getResources().getColor(R.color.color_transparent));
                llRelease.setBackgroundColor(getResources().getColor(R.color.js_bundle_selected_item));
                break;
        }
    }

    /**
     * Returns true when any field differs from the selected entry. Text fields are trimmed and an
     * empty field equals a null or blank stored value: stored port null with an empty field is no
     * change, while "8081" against null is a change.
     */
    private boolean isChangHybridIdDetail() {
        String hybridId = etHybridId.getText().toString().trim();
        String reactHost = etHost.getText().toString().trim();
        String reactPort = etPort.getText().toString().trim();
        String betaBranch = etBetaBranch.getText().toString().trim();
        return (isEmptyString(hybridId) ? !isEmptyString(selHybridIdConf.hybridId) : !hybridId.equals(selHybridIdConf.hybridId))
                || selEnvType != selHybridIdConf.envType
                || (isEmptyString(reactHost) ? !isEmptyString(selHybridIdConf.host) : !reactHost.equals(selHybridIdConf.host))
                || (isEmptyString(reactPort) ? !isEmptyString(selHybridIdConf.port) : !reactPort.equals(selHybridIdConf.port))
                || cbDebug.isChecked() != selHybridIdConf.debugInChrome
                || cbDebugMode.isChecked() != selHybridIdConf.debugMode
                || cbMinifyFrame.isChecked() != selHybridIdConf.minify
                || (isEmptyString(betaBranch) ? !isEmptyString(selHybridIdConf.betaGitBranch) : !betaBranch
                        .equals(selHybridIdConf.betaGitBranch));
    }

    private boolean isEmptyString(String str) {
        // Blank after trimming counts as empty, so "  " and null are treated alike.
        return str == null || "".equals(str.trim());
    }

    /**
     * Not an override: the host must forward its back press here. With no changes it leaves at
     * once through handler.onBackFromView; otherwise the confirm button leaves and cancel stays.
     */
    public void onBackPressed() {
        if (isChangHybridIdDetail()) {
            new AlertDialog.Builder(context).setMessage("当前信息未保存，确认返回？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    handler.onBackFromView();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        } else {
            handler.onBackFromView();
        }
    }
}
