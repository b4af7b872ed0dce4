/*
 * Builds a developer screen for launching React Native pages and inspecting installed QP packages.
 * The four text fields are filled from shared preferences when the view is created. The start
 * button reads them back, saves them, and wraps the init props as JSON before launching the React
 * activity. Other buttons open log and bundle-source screens, a broadcast test fragment, a picker
 * of saved hybrid configurations, and a table of packages. That table merges the HybridManager
 * list with asset files and the upgrade cache.
 */
package com.lantalio.react.devsupport;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.res.HybridManager;
import com.lantalio.hy.res.model.HybridInfo;
import com.lantalio.hy.res.utils.UpgradeInfoCache;
import com.lantalio.react.QReactNative;
import com.lantalio.react.ReactSdk;
import com.lantalio.react.base.QRNConstant;
import com.lantalio.react.devsupport.log.DevLogActivity;
import com.lantalio.react.qrnlib.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class RnDebugFragment extends Fragment {
    /**
     * hybridid    jsbundle 的标识 bundle 必须保持唯一性
     * rnview      rnstartActivity 时 加载最外层的viewname为rnview 其他子view需要在此基础上添加 即  rnview.innerview
     * module      在此module中查找rnview 要与jsbundle中的module name 一直哦
     * initprops   rn页面初始化加载的参数  json格式
     */
    public static final String DEOM_SP_NAME = "com.quanr.react.native";
    /**
     * The four preference keys below each pair with one EditText and one mirror field, and are
     * read in onCreateView and written in saveData.
     */
    private static final String HYBRIID = "hybridid";
    private static final String MODULENAME = "modulename";
    private static final String VIEWNAME = "viewname";
    private static final String INITPROPS = "initprops";
    private EditText ed_hybridid;
    private EditText ed_modulename;
    private EditText ed_viewname;
    private EditText ed_initProps;
    private SharedPreferences sharedPreferences;
    /**
     * Mirror fields hold the last trimmed input; getEditTextString must refresh them before
     * saveData or launch uses them.
     */
    private String hybridid;
    private String moduleName;
    private String viewName;
    private String initProps;

    public RnDebugFragment() {

    }

    /**
     * Arguments are an empty Bundle; nothing is read back from them.
     */
    public static RnDebugFragment newInstance() {
        Bundle args = new Bundle();
        RnDebugFragment fragment = new RnDebugFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_debug_rn, container, false);
        ed_hybridid = (EditText) v.findViewById(R.id.main_ed_hybridid);
        ed_modulename = (EditText) v.findViewById(R.id.main_ed_modulename);
        ed_viewname = (EditText) v.findViewById(R.id.main_ed_viewname);
        ed_initProps = (EditText) v.findViewById(R.id.main_ed_initprops);

        //从 sharedPreferences中 读取数据
        sharedPreferences = getActivity().getSharedPreferences(DEOM_SP_NAME, Context.MODE_PRIVATE);
        hybridid = sharedPreferences.getString(HYBRIID, "test");
        moduleName = sharedPreferences.getString(MODULENAME, QRNConstant.MODULE_NAME);
        viewName = sharedPreferences.getString(VIEWNAME, "");
        initProps = sharedPreferences.getString(INITPROPS, "");
        ed_hybridid.setText(hybridid);
        ed_modulename.setText(moduleName);
        ed_viewname.setText(viewName);
        ed_initProps.setText(initProps);

        v.findViewById(R.id.main_bt_react_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: fields are refreshed first, then saved, then the props are
                // converted. Props are therefore saved as the raw text typed, even if the JSON
                // turns out to be invalid.
                getEditTextString();
                Bundle bundle = new Bundle();
                // The initial view name is passed only when given, so an empty field leaves the
                // bundle without a qInitView key.
                if (!TextUtils.isEmpty(viewName)) {
                    bundle.putString("qInitView", viewName);
                }

                saveData();
                try {
                    //initProps 要转成Json 再传递参数
                    initProps = parseInitPropsToJson(initProps);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "请检查您的Json格式是否有误", Toast.LENGTH_SHORT).show();
                    // Invalid JSON aborts the launch after the toast, so no activity starts.
                    return;
                }
                QReactNative.startReactActivity(getActivity(), hybridid, moduleName, initProps, bundle, true);
            }
        });
        v.findViewById(R.id.main_bt_hybridid_debug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DevJsBundleLoadWayActivity.class));
            }
        });
        v.findViewById(R.id.main_bt_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DevLogActivity.class));
            }
        });
        v.findViewById(R.id.btn_quick_select).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showQuickSelectHybridConfDialog();
            }
        });
        v.findViewById(R.id.btn_show_qp_info).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showQPInfo();
            }

        });
        v.findViewById(R.id.main_bt_broadcast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides rather than removes this fragment and adds the test fragment to the back
                // stack, so pressing Back pops the transaction and shows this screen again with
                // its fields intact.
                FragmentManager fmg = RnDebugFragment.this.getFragmentManager();
                FragmentTransaction fmt = fmg.beginTransaction();
                BroadCastTestFragment broadCastTest = BroadCastTestFragment.newInstance();
                fmt.hide(RnDebugFragment.this);
                fmt.add(R.id.main_fm_container, broadCastTest, "BrodCastTest");
                fmt.addToBackStack(null);
                fmt.commit();
            }
        });

        TextView tvVer = (TextView) v.findViewById(R.id.tv_yrn_version);
        tvVer.setText(String.format(Locale.US, "当前YRN版本: %s", ReactSdk.VERSION));
        return v;
    }

    /**
     * Builds one QPInfo row per known hybrid package and sorts the rows by hybrid id. It then
     * shows them in a list dialog whose first row is a header. If there are no packages, or the
     * asset list cannot be read, it shows a toast instead.
     */
    private void showQPInfo() {
        List<HybridInfo> hybridInfos = HybridManager.getInstance().getHybridInfos();
        if (hybridInfos.isEmpty()) {
            Toast.makeText(getActivity(), "没有HybridId信息！", Toast.LENGTH_LONG).show();
        } else {
            try {
                final List<QPInfo> qpInfos = new ArrayList<QPInfo>(hybridInfos.size());
                List<String> assetsFiles = getQpFiles(getActivity().getApplication());
                UpgradeInfoCache versionChecker = UpgradeInfoCache.getInstance();
                for (HybridInfo hi : hybridInfos) {
                    // The file name is the text after the last '/', e.g. "dir/sub/foo.qp" gives
                    // "foo.qp"; a path with no slash gives lastIndexOf -1 + 1 = 0, i.e. the whole
                    // path.
                    QPInfo qpInfo = new QPInfo(hi.hybridId, hi.version, hi.path.substring(hi.path.lastIndexOf('/') + 1));
                    // A package counts as from assets only when its file name matches a top-level
                    // .qp asset exactly.
                    qpInfo.where = assetsFiles.contains(qpInfo.fileName) ? QPInfo.WHERE_FROM_ASSERT : QPInfo.WHERE_FROM_OTHER;
                    HybridInfo check = versionChecker.getHybridInfo(hi.hybridId);
                    // An update is shown only when the upgrade cache has an entry whose version
                    // differs. Installed 12 with cached 15 records 15; an equal version or no
                    // cache entry records NEED_NOT_UPDATE.
                    if (check != null && check.version != qpInfo.version) {
                        qpInfo.update = check.version;
                    } else {
                        qpInfo.update = QPInfo.NEED_NOT_UPDATE;
                    }
                    qpInfos.add(qpInfo);
                }
                Collections.sort(qpInfos, new Comparator<QPInfo>() {
                    @Override
                    public int compare(QPInfo o1, QPInfo o2) {
                        return o1.name.compareTo(o2.name);
                    }
                });
                new AlertDialog.Builder(getActivity()).setTitle("QP包相关信息").setAdapter(new QPAdapter(qpInfos), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the dialog's showing flag makes the dismissal that follows an
                        // item tap a no-op, so the list stays open while the detail dialog
                        // appears.
                        preventDialogDisiss(dialog, false);
                        // Position 0 is the adapter's header row, so list position n maps to
                        // qpInfos index n - 1; tapping the third row (position 2) opens the second
                        // package.
                        if (which != 0) {
                            showQPDetailInfo(qpInfos.get(which - 1));
                        }
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Restores the showing flag so the explicit dismiss that follows actually
                        // closes the list.
                        preventDialogDisiss(dialog, true);
                        dialog.dismiss();
                    }
                }).show();
            } catch (IOException e) {
                Toast.makeText(getActivity(), "没有HybridId信息！", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Writes the private mShowing field of Dialog by reflection. Any failure, such as the field
     * being absent, is swallowed, leaving the dialog's normal dismissal behaviour in place.
     */
    private void preventDialogDisiss(DialogInterface dialog, boolean dismiss) {
        //prevent dialog dismiss
        try {
            Field field = Dialog.class.getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, dismiss);
            field.setAccessible(false);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Shows one package as a five-line text dialog. Source and update values use the same sentinel
     * checks as the table row, so -1 prints as "无".
     */
    private void showQPDetailInfo(final QPInfo info) {
        StringBuilder builder = new StringBuilder();
        builder.append("HybridId: ").append(info.name).append("\n\n")
                .append("Version: ").append(info.version).append("\n\n")
                .append("FileName: ").append(info.fileName).append("\n\n")
                .append("Status: ").append((info.where == QPInfo.WHERE_FROM_ASSERT) ? "从 Assets 加载" : "从其他加载").append("\n\n")
                .append("Update: ").append((info.update == QPInfo.NEED_NOT_UPDATE) ? "无" : (info.update + ""));
        new AlertDialog.Builder(getActivity()).setTitle(info.name)
                .setMessage(builder.toString())
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * Lists only the root of the assets folder; names are kept when they end in ".qp", and an
     * IOException from the listing propagates to showQPInfo.
     */
    private List<String> getQpFiles(Application application) throws IOException {
        AssetManager manager = application.getAssets();
        List<String> list = new ArrayList<String>();
        for (String qp : manager.list("")) {
            if (qp.endsWith(".qp")) {
                list.add(qp);
            }
        }
        return list;
    }

    /**
     * 弹出一个dialog 展示已记录的Hybrid信息 如果没有记录 弹窗提示
     */
    private void showQuickSelectHybridConfDialog() {


        // Saved configurations come from ReactSharedPreferenceUtil; a null or empty list gets an
        // informational dialog and stops here.
        final List<HybridIdConfigure> confs = ReactSharedPreferenceUtil.getHybridIdList();
        if (confs == null || confs.isEmpty()) {
            new AlertDialog.Builder(getActivity()).setTitle("选择Hybrid配置信息").
                    setMessage("没有找到配置信息!").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
            return;
        }
        String[] items = new String[confs.size()];
        for (int i = 0; i < confs.size(); i++) {
            // Labels are numbered from 1 for display, e.g. the first entry reads "1. HybridId:
            // abc", while the click index stays zero-based.
            items[i] = String.format(Locale.US, "%s. HybridId: %s", i + 1, confs.get(i).hybridId);

        }
        new AlertDialog.Builder(getActivity()).setTitle("选择Hybrid配置信息").
                setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only fills the edit fields; nothing is persisted until the start button runs
                // saveData.
                updateConfigureUI(confs.get(which));
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * @param configure 更新界面的显示
     */
    private void updateConfigureUI(HybridIdConfigure configure) {
        ed_hybridid.setText(configure.hybridId);
        ed_modulename.setText(configure.moduleName);
        ed_viewname.setText(configure.viewName);
        ed_initProps.setText(configure.initProps);
    }

    /**
     * 获取editText 中的字符串 并赋值
     * 用于 start 时
     */
    private void getEditTextString() {
        // Values are trimmed so stray spaces do not end up in the saved or launched ids.
        hybridid = ed_hybridid.getText().toString().trim();
        moduleName = ed_modulename.getText().toString().trim();
        viewName = ed_viewname.getText().toString().trim();
        initProps = ed_initProps.getText().toString().trim();
    }

    /**
     * @param initProps 转换为 Json 数据
     */
    private String parseInitPropsToJson(String initProps) throws Exception {
        // Empty input yields null rather than an empty object. Non-empty input is parsed and
        // nested under "param", e.g. {"a":1} becomes {"param":{"a":1}}. A parse failure propagates
        // to the caller, which shows the format toast.
        String propsJson = null;
        if (!initProps.isEmpty()) {
            JSONObject jnobj = new JSONObject();
            jnobj.put("param", JSON.parseObject(initProps));
            propsJson = jnobj.toJSONString();
        }
        return propsJson;
    }

    /**
     * savedata
     */
    private void saveData() {
        // apply writes asynchronously, so the values are committed in memory at once but reach
        // disk later.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(HYBRIID, hybridid);
        editor.putString(MODULENAME, moduleName);
        editor.putString(VIEWNAME, viewName);
        editor.putString(INITPROPS, initProps);
        editor.apply();

        //update hybrididinfo
        final List<HybridIdConfigure> confs = ReactSharedPreferenceUtil.getHybridIdList();
        if (confs == null || confs.isEmpty()) {
            return;
        }
        for (HybridIdConfigure conf : confs) {
            if (conf.hybridId.equals(hybridid)) {
                conf.moduleName = moduleName;
                conf.viewName = viewName;
                conf.initProps = initProps;
                break;
            }
        }
        ReactSharedPreferenceUtil.saveHybridIdList(confs);
    }

    /**
     * Fixed list adapter that puts a header at position 0 ahead of the QPInfo rows. Observers are
     * ignored because the list never changes after construction.
     */
    private static class QPAdapter implements ListAdapter {
        private List<QPInfo> mQPInfos;

        public QPAdapter(List<QPInfo> qpInfos) {
            mQPInfos = qpInfos;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public int getCount() {
            // One extra slot for the header, e.g. 4 packages give 5 rows.
            return mQPInfos.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The header has no backing item, so position 0 returns null and later positions shift
            // down by one.
            return position == 0 ? null : mQPInfos.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; this holds because the list is never reordered while
            // shown.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Views are inflated once and reused, with the ViewHolder stored as the tag so the
            // header and data rows share one layout.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_qp_info, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (position == 0) {
                holder.updateHeader();
            } else {
                // The data index, not the list position, is passed so numbering and striping start
                // at 0 for the first package.
                holder.updateData(mQPInfos.get(position - 1), position - 1);
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            // Counts data rows only, so a list with just the header reports empty.
            return mQPInfos.isEmpty();
        }

        /**
         * Caches the six cell views of one row and fills them either as the header or as a package
         * entry.
         */
        private static class ViewHolder {
            static final int COLOR_BG_TYPE1 = Color.parseColor("#D1EEFC");
            static final int COLOR_BG_TYPE2 = Color.parseColor("#FFFFFF");
            static final int COLOR_BG_TYPE3 = Color.parseColor("#55EFCB");
            View container;
            TextView tvSeq;
            TextView tvName;
            TextView tvVer;
            TextView tvFileName;
            TextView tvWhere;
            TextView tvUpdate;

            public ViewHolder(View item) {
                container = item;
                tvSeq = (TextView) item.findViewById(R.id.tv_item_qp_info_seq);
                tvName = (TextView) item.findViewById(R.id.tv_item_qp_info_name);
                tvVer = (TextView) item.findViewById(R.id.tv_item_qp_info_ver);
                tvFileName = (TextView) item.findViewById(R.id.tv_item_qp_info_file_name);
                tvWhere = (TextView) item.findViewById(R.id.tv_item_qp_info_where);
                tvUpdate = (TextView) item.findViewById(R.id.tv_item_qp_info_update);
            }

            public void updateData(QPInfo info, int position) {
                // Alternates two background colours by data index (0, 2, 4 use the first), and the
                // header uses a third.
                container.setBackgroundColor((position % 2 == 0) ? COLOR_BG_TYPE1 : COLOR_BG_TYPE2);
                // Zero-padded to three digits, e.g. index 7 shows "007"; indexes of 1000 or more
                // simply print wider.
                tvSeq.setText(String.format(Locale.US, "%03d", position));
                tvName.setText(info.name);
                tvVer.setText(String.format(Locale.US, "%s", info.version));
                tvFileName.setText(info.fileName);
                // Prints the source code as a short label, with WHERE_FROM_OTHER and any other
                // value shown as "other".
                tvWhere.setText(info.where == QPInfo.WHERE_FROM_ASSERT ? "assert" : "other");
                tvUpdate.setText(info.update == QPInfo.NEED_NOT_UPDATE ? "无" : (info.update + ""));
            }

            public void updateHeader() {
                container.setBackgroundColor(COLOR_BG_TYPE3);
                tvSeq.setText("序号");
                tvName.setText("名称");
                tvVer.setText("版本号");
                tvFileName.setText("文件名");
                tvWhere.setText("位置");
                tvUpdate.setText("更新");
            }
        }
    }

    /**
     * Row model for one package. The where field holds WHERE_FROM_ASSERT or WHERE_FROM_OTHER, and
     * update holds either a differing cached version or NEED_NOT_UPDATE.
     */
    private static class QPInfo {
        /**
         * Sentinel -1 marks "no update" in the update field; both display paths check for it and
         * print "无".
         */
        static final int NEED_NOT_UPDATE = -1;
        static final int WHERE_FROM_ASSERT = 1;
        static final int WHERE_FROM_OTHER = 2;
        String name;
        int version;
        String fileName;
        int where;
        int update;

        /**
         * Only the identifying fields are set here; showQPInfo assigns where and update right
         * after construction.
         */
        public QPInfo(String name, int version, String fileName) {
            this.name = name;
            this.version = version;
            this.fileName = fileName;
        }
    }
}
