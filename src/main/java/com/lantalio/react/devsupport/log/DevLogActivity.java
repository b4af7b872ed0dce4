/*
 * Lets a developer edit local log settings: it loads a LocalLogSettings from shared preferences,
 * shows the server-send and logcat switches, the URL and one row per care tag of its log filter.
 * On save it writes the form back, reapplies the Timber trees and the log manager, persists the
 * settings and closes. Filter rows change the in-memory settings at once, but only the save button
 * persists them. In a release environment the screen closes before any view is set up.
 */
package com.lantalio.react.devsupport.log;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantalio.react.base.QRNBaseActivity;
import com.lantalio.react.devsupport.ReactSharedPreferenceUtil;
import com.lantalio.react.env.QGlobalEnv;
import com.lantalio.react.qrnlib.R;
import com.cyvabex.core.log.Timber;

import java.util.Map;
import java.util.Set;

public class DevLogActivity extends QRNBaseActivity implements View.OnClickListener {

    /**
     * Loaded once in onCreate and edited in place by the save button and the filter rows. When it
     * is null no listeners are attached, so no click reaches code that reads it.
     */
    private LocalLogSettings localLogSettings;

    // 主界面
    private ViewGroup llContainer;
    private Button btnSave;
    private EditText etUrl;

    private ViewGroup llSendLog;
    private CheckBox cbSendLog;
    private ViewGroup llPrintAS;
    private CheckBox cbPrintAS;

    /**
     * Created on the first addItemView call and then shared by every filter row; cpLp gets the
     * same margins set again on each call.
     */
    private LinearLayout.LayoutParams llp;
    private LinearLayout.LayoutParams cpLp;
    private LinearLayout.LayoutParams tvLp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() does not end onCreate, so the return is what stops a release build from
        // inflating the layout and reading settings.
        if (QGlobalEnv.getInstance().isRelease()) {
            // 上线包忽略进入
            finish();
            return;
        }
        setContentView(R.layout.layout_dev_log_setting);
        localLogSettings = ReactSharedPreferenceUtil.getLogSettingModule();
        if (localLogSettings != null) {
            initMainView();
        }
    }

    private void initMainView() {
        // 初始化控件
        llContainer = (ViewGroup) findViewById(R.id.dev_log_ll_filter);
        btnSave = (Button) findViewById(R.id.dev_log_save);
        etUrl = (EditText) findViewById(R.id.dev_log_et_url);

        llSendLog = (ViewGroup) findViewById(R.id.dev_reactlog_ll_send_log);
        llPrintAS = (ViewGroup) findViewById(R.id.dev_reactlog_ll_print_as);
        cbSendLog = (CheckBox) findViewById(R.id.dev_reactlog_cb_send_log);
        cbPrintAS = (CheckBox) findViewById(R.id.dev_reactlog_cb_print_as);

        // 填充数据
        btnSave.setOnClickListener(this);
        llSendLog.setOnClickListener(this);
        llPrintAS.setOnClickListener(this);
        etUrl.setText(localLogSettings.getUrl());

        cbSendLog.setChecked(localLogSettings.isCanSendLogForServer());
        cbPrintAS.setChecked(localLogSettings.isCanPrintLogForAS());

        // Clearing first keeps the rows one-to-one with the care tags. Each entry becomes a row
        // whose checkbox is tagged with the tag name, which onClick uses to write the toggle back.
        llContainer.removeAllViews();
        Set<Map.Entry<String, Boolean>> s = localLogSettings.getLogFilter().getCareTags().entrySet();
        for (Map.Entry<String, Boolean> m : s) {
            addItemView(m.getKey(), m.getValue());
        }
    }

    private void addItemView(String filterName, boolean filterStatus) {
        LinearLayout ll = new LinearLayout(this);
        if (llp == null) {
            llp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        ll.setLayoutParams(llp);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        ll.setPadding(dip2px(this, 15), dip2px(this, 5), dip2px(this, 15), 0);
        ll.setClickable(true);
        ll.setOnClickListener(this);

        CheckBox cb = new CheckBox(this);
        cb.setChecked(filterStatus);
        cb.setTag(filterName);
        if (cpLp == null) {
            cpLp = new LinearLayout.LayoutParams(
                    dip2px(this, 30),
                    dip2px(this, 30));
        }
        cpLp.setMargins(0, 0, dip2px(this, 10), 0);
        cb.setLayoutParams(cpLp);
        // The checkbox is made inert so a tap lands on the row, whose onClick flips it and updates
        // the filter; a directly tappable box would change without that update.
        cb.setClickable(false);
        cb.setFocusable(false);
        cb.setEnabled(false);
        ll.addView(cb);

        TextView tv = new TextView(this);
        tv.setTextColor(Color.parseColor("#808080"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        if (tvLp == null) {
            tvLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        tv.setLayoutParams(tvLp);
        tv.setText(filterName);
        ll.addView(tv);

        llContainer.addView(ll);
    }

    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to nearest: at density 1.5, 15dp
        // gives 22.5 + 0.5 = 23 px; at density 2.0 it gives 30.5, cast to 30.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dev_log_save) {
            localLogSettings.setCanSendLogForServer(cbSendLog.isChecked());
            localLogSettings.setCanPrintLogForAS(cbPrintAS.isChecked());
            localLogSettings.setUrl(etUrl.getText().toString().trim());
            applyLogSettings(localLogSettings);
            ReactSharedPreferenceUtil.saveLocalLogSettings(localLogSettings);
            finish();
        } else if (view instanceof LinearLayout) {
            CheckBox cb = (CheckBox) ((LinearLayout) view).getChildAt(0);
            cb.setChecked(!cb.isChecked());
            if (cb.getTag() != null) {
                localLogSettings.getLogFilter().setCareTag((String) cb.getTag(), cb.isChecked());
            }
        }
    }

    private void applyLogSettings(LocalLogSettings localLogSettings) {
        // Order: remove all trees, apply the filter, then plant the server tree after setting the
        // URL and the logcat tree as the two flags allow; with both off none is planted.
        Timber.uprootAll();
        ReactLogManager.getInstance().apply(localLogSettings.getLogFilter());
        if (localLogSettings.isCanSendLogForServer()) {
            ReactLogManager.getInstance().setServerUrl(localLogSettings.getUrl());
            Timber.plant(QTimberTreeFactory.buyTree(QTimberTreeFactory.TREE_SERVER));
            ReactLogManager.getInstance().startTrace(Build.DEVICE);
        }
        if (localLogSettings.isCanPrintLogForAS()) {
            Timber.plant(QTimberTreeFactory.buyTree(QTimberTreeFactory.TREE_LOGCAT));
        }
    }
}
