package com.lantalio.react.views.picker.timepicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Dates as lists [year, month (0-based), day, hour, minute].
 */
public class QDateUtil {

    /**
     * The values a wheel offers for the date: years 1900-2100, months 1-12 (1-based), the days of
     * its month, hours 0-23 and minutes 0-59.
     */
    public static Integer[] getVisibleItemRange(List<Integer> date, int which) {
        switch (which) {
            case 0:
                return new Integer[]{1900, 2100};
            case 1:
                return new Integer[]{1, 12};
            case 2:
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(date.get(0), date.get(1), 1);
                return new Integer[]{1, c.getActualMaximum(Calendar.DAY_OF_MONTH)};
            case 3:
                return new Integer[]{0, 23};
            default:
                return new Integer[]{0, 59};
        }
    }

    /**
     * Compares field by field; a shorter list that agrees so far is smaller.
     */
    public static int compareDate(List<Integer> a, List<Integer> b) {
        int n = Math.min(a.size(), b.size());
        for (int i = 0; i < n; i++) {
            int c = a.get(i).compareTo(b.get(i));
            if (c != 0) {
                return c;
            }
        }
        return a.size() - b.size();
    }

    public static void cloneDate(List<Integer> dst, List<Integer> src) {
        dst.clear();
        dst.addAll(src);
    }

    /**
     * "yyyy-MM-dd HH:mm" to a date list.
     */
    public static List<Integer> convertToDateArray(String text) {
        String[] parts = text.trim().split("[- :]");
        List<Integer> date = new ArrayList<>(5);
        for (int i = 0; i < 5; i++) {
            int v = i < parts.length ? Integer.parseInt(parts[i]) : 0;
            date.add(i == 1 ? v - 1 : v);
        }
        return date;
    }

    /**
     * A copy of the current date whose fields before `which` lie within those of min and max, so
     * that the wheel at `which` (at index) moves within the allowed days.
     */
    public static List<Integer> updateCurrentDate(List<Integer> current, List<Integer> min, List<Integer> max,
                                                  int index, int which) {
        List<Integer> date = new ArrayList<>(current);
        List<Integer> prefix = date.subList(0, which);
        if (compareDate(prefix, min.subList(0, which)) < 0) {
            cloneDate(prefix, min.subList(0, which));
        } else if (compareDate(prefix, max.subList(0, which)) > 0) {
            cloneDate(prefix, max.subList(0, which));
        }
        return date;
    }
}
