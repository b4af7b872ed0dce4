/*
 * Creates and caches one schedule object per window and schedule class, building it by reflection
 * the first time and returning the cached instance afterwards. The static map is shared by all
 * callers and is never emptied here.
 */
package com.lantalio.qavpm.view.schedule;

import com.lantalio.qavpm.view.BaseWindow;

import java.lang.reflect.Constructor;
import java.util.HashMap;

@SuppressWarnings({"unchecked", "rawtypes"})
public class ScheduleManager {

    private static HashMap<String, DialogSchedule> mScheduleMap = new HashMap<>();

    private static String key(BaseWindow dialog, Class<? extends DialogSchedule> scheduleClazz) {
        return dialog.hashCode() + "@" + scheduleClazz.getName();
    }

    @SuppressWarnings("unchecked")
    public static <S extends DialogSchedule, W extends BaseWindow> S getSchedule(W dialog, Class<S> scheduleClazz) {
        String key = key(dialog, scheduleClazz);
        DialogSchedule schedule;
        if (!mScheduleMap.containsKey(key)) {
            synchronized (ScheduleManager.class) {
                try {
                    // Needs a public constructor whose single parameter is exactly the window's
                    // runtime class. Any lookup or construction failure is rethrown as a
                    // RuntimeException.
                    Constructor constructor = scheduleClazz.getConstructor(dialog.getClass());
                    constructor.setAccessible(true);
                    schedule = (DialogSchedule) constructor.newInstance(dialog);
                    mScheduleMap.put(key, schedule);
                } catch (Throwable e) {
                    throw new RuntimeException(e);
                }
            }
        } else {
            schedule = mScheduleMap.get(key);
        }

        return (S) schedule;
    }

}
