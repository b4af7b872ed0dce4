/*
 * Turns off a display flag in a preferences file and supplies view-picking hints: three resource
 * ids to pick first, two blank views to skip, and four switch-button classes looked up by name.
 */
package com.lantalio.qavpm.flavor;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantalio.qavpm.logger.Timber;

import java.util.Arrays;
import java.util.List;

public class QunarSpiderFlavor implements IFlavor {
    @Override
    public void apply(Context context) throws Throwable {
        // closeQBug catches all of its own errors, so this never throws despite the declared
        // throws clause.
        closeQBug(context);
    }

    @Override
    public PickViewAdapter getPickViewAdapter() {
        PickViewAdapter adapter = new PickViewAdapter();
        //优先处理的列表
        List<String> hKeys = Arrays.asList(
                "com.lantalio.atom.flight:id/atom_flight_tv_dep_city",
                "com.lantalio.atom.flight:id/atom_flight_tv_arr_city",
                "com.lantalio.atom.alexhome:id/atom_alexhome_small_entrance_grid_item_content"
        );
        adapter.setHighPriorityKeys(hKeys);
        List<String> ignoreKeys = Arrays.asList(
                "com.lantalio.atom.flight:id/atom_flight_v_dep_blank",
                "com.lantalio.atom.flight:id/atom_flight_v_arr_blank"
        );
        adapter.setIgnoreKeys(ignoreKeys);
        try {
            // The four classes are resolved together, so if any one is missing, the whole list is
            // skipped, the error is logged and the care types stay null.
            List<Class> careViews = Arrays.asList(
                    Class.forName("com.lantalio.patch.view.OnOffButton"),
                    Class.forName("com.lantalio.pay.inner.view.common.OnOffButton"),
                    Class.forName("com.lantalio.atom.bus.view.SwitchButton"),
                    Class.forName("com.lantalio.atom.train.common.ui.view.SwitchButton")
            );
            adapter.setCareViewTypes(careViews);
        } catch (Throwable t) {
            Timber.e(t, "找不到目标类");
        }
        return adapter;
    }

    /**
     * 关闭QBug的显示
     */
    private void closeQBug(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences("qunar_qbug", Context.MODE_PRIVATE);
            // apply writes asynchronously, so the flag may reach disk after this returns; failures
            // such as a null context are ignored.
            sp.edit().putBoolean("isShow", false).apply();
        } catch (Throwable t) {
        }
    }
}
