/*
 * Runs a list of flavors and merges their pick-view settings. execute applies each flavor in
 * order, logging and skipping any that throws, so one failure does not stop the rest.
 * collectPickViewAdapter concatenates every flavor's key and type lists into one adapter.
 */
package com.lantalio.qavpm.flavor;

import android.content.Context;

import com.lantalio.qavpm.logger.Timber;

import java.util.ArrayList;
import java.util.List;

public class FlavorExecutor {

    public static void execute(Context context, List<IFlavor> flavors) {
        // Null or empty input does nothing.
        if(flavors == null || flavors.isEmpty()) {
            return;
        }
        for(IFlavor flavor : flavors) {
            executeSingle(context, flavor);
        }
    }

    private static void executeSingle(Context context, IFlavor flavor) {
        try {
            flavor.apply(context);
        } catch (Throwable t) {
            Timber.d(t, "QAVPM -> fail to process flavor!");
        }
    }

    public static PickViewAdapter collectPickViewAdapter(List<IFlavor> flavors) {
        // Created before the try so that a result is returned even on failure; if anything throws,
        // the setters below do not run and all three lists stay null.
        PickViewAdapter adapter = new PickViewAdapter();
        try {
            List<String> highPriorityKeys = new ArrayList<>();
            List<String> ignoreKeys = new ArrayList<>();
            List<Class> careViewTypes = new ArrayList<>();

            // Lists are appended in flavor order and duplicates are kept; a flavor with a null
            // adapter or a null list adds nothing.
            for(IFlavor flavor : flavors) {
                PickViewAdapter single = flavor.getPickViewAdapter();
                if(single == null) {
                    continue;
                }

                if(single.getHighPriorityKeys() != null) {
                    highPriorityKeys.addAll(single.getHighPriorityKeys());
                }

                if(single.getCareViewTypes() != null) {
                    careViewTypes.addAll(single.getCareViewTypes());
                }

                if(single.getIgnoreKeys() != null) {
                    ignoreKeys.addAll(single.getIgnoreKeys());
                }
            }

            adapter.setHighPriorityKeys(highPriorityKeys);
            adapter.setCareViewTypes(careViewTypes);
            adapter.setIgnoreKeys(ignoreKeys);
        } catch (Throwable t) {
            Timber.d(t, "QAVPM -> fail to collect PickViewAdapter");
        }
        return adapter;
    }
}
