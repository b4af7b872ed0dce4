/*
 * Static helpers that walk a list or a view tree and pass each item to a small callback interface.
 * A null list is treated as empty by every list helper: it gives an empty list, null, an empty
 * string, or no calls. The callbacks themselves are not checked for null. collectViews walks up a
 * view's parents, and collectViewsChildren walks down depth first, with a filter that both keeps
 * views and prunes branches.
 */
package com.lantalio.qav.utils;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Groovy-style helpers over lists and view trees.
 */
public class GroovyArrays {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static <T> void each(List<T> list, ArrayEach<T> each) {
        if (list != null) {
            for (T t : list) {
                // The callback sees every item in list order, null items included.
                each.each(t);
            }
        }
    }

    /**
     * Keeps the items grep accepts, in order; stops after the first item termination accepts.
     */
    public static <T> List<T> grep(List<T> list, ArrayFilter<T> filter) {
        List<T> result = new ArrayList<T>();
        if (list != null) {
            for (T t : list) {
                if (filter.grep(t)) {
                    result.add(t);
                }
                // Termination is checked after grep, so the stopping item is itself kept if grep
                // accepts it; e.g. [1,2,3] with grep accepting all and termination on 2 gives
                // [1,2].
                if (filter.termination(t)) {
                    break;
                }
            }
        }
        return result;
    }

    public static <T> T find(List<T> list, ArrayFinder<T> finder) {
        if (list != null) {
            for (T t : list) {
                // Returns the first match, so a null result means either no match or a matched
                // null item.
                if (finder.find(t)) {
                    return t;
                }
            }
        }
        return null;
    }

    public static <T> T first(List<T> list) {
        // A null or empty list gives null, which cannot be told apart from a null first item.
        return isEmpty(list) ? null : list.get(0);
    }

    public static <T> T last(List<T> list) {
        return isEmpty(list) ? null : list.get(list.size() - 1);
    }

    public static <T, R> List<R> collect(List<T> list, ArrayCollectTransform<T, R> transform) {
        List<R> result = new ArrayList<R>();
        if (list != null) {
            for (T t : list) {
                result.add(transform.transform(t));
            }
        }
        return result;
    }

    /**
     * Folds the list from a null total: plus(null, first), then plus(total, next)...
     */
    public static <T, R> R inject(List<T> list, ArrayInject<T, R> inject) {
        // A null or empty list returns null rather than a zero total; e.g. a summing callback that
        // treats null as 0 turns [2,5] into 2, then 7.
        R total = null;
        if (list != null) {
            for (T t : list) {
                total = inject.plus(total, t);
            }
        }
        return total;
    }

    public static String join(List<?> list, String separator) {
        return list == null ? "" : TextUtils.join(separator, list);
    }

    public static <T> String join(List<T> list, String separator, ArrayNameTransform<T> transform) {
        return join(collect(list, new ArrayCollectTransform<T, String>() {
            @Override
            public String transform(T data) {
                // Each item is named through transform before joining; a null list gives an empty
                // string because collect returns an empty list.
                return transform.transform(data);
            }
        }), separator);
    }

    /**
     * The view itself, then each ancestor that is a View, up to the root.
     */
    public static List<View> collectViews(View view) {
        List<View> views = new ArrayList<View>();
        if (view != null) {
            views.add(view);
            ViewParent parent = view.getParent();
            // Stops when getParent returns null or a parent that is not a View, so the last entry
            // is the topmost View; e.g. a button in a layout under the decor view gives [button,
            // layout, decor view].
            while (parent instanceof View) {
                views.add((View) parent);
                parent = parent.getParent();
            }
        }
        return views;
    }

    public static List<View> collectViewsChildren(View root) {
        // Keeps every view and never prunes, so the result is the whole subtree in depth-first
        // order, root first.
        return collectViewsChildren(root, new ViewFilter() {
            @Override
            public boolean grep(View view) {
                return true;
            }

            @Override
            public boolean termination(View view) {
                return false;
            }
        });
    }

    /**
     * Depth first from the root itself. A view is kept when grep accepts it; the walk does not go
     * below a view that termination accepts.
     */
    public static List<View> collectViewsChildren(View root, ViewFilter filter) {
        List<View> views = new ArrayList<View>();
        if (root != null) {
            collect(root, filter, views);
        }
        return views;
    }

    private static void collect(View view, ViewFilter filter, List<View> views) {
        // grep and termination are asked separately, so a pruned view can still be kept; only its
        // descendants are skipped.
        if (filter.grep(view)) {
            views.add(view);
        }
        // Termination is asked only of ViewGroups, since a leaf has no children to skip.
        if (view instanceof ViewGroup && !filter.termination(view)) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited by index, and each child's whole subtree comes before the next
            // sibling.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), filter, views);
            }
        }
    }

    /**
     * grep decides whether a view is kept; termination decides whether the walk goes below it.
     */
    public interface ViewFilter {
        boolean grep(View view);

        boolean termination(View view);
    }

    public interface ArrayEach<T> {
        void each(T data);
    }

    /**
     * In grep(List, ...) termination ends the whole scan, whereas in a ViewFilter it only prunes
     * one branch.
     */
    public interface ArrayFilter<T> {
        boolean grep(T data);

        boolean termination(T data);
    }

    public interface ArrayFinder<T> {
        boolean find(T data);
    }

    public interface ArrayCollectTransform<T, R> {
        R transform(T data);
    }

    /**
     * plus receives null as the total for the first item.
     */
    public interface ArrayInject<T, R> {
        R plus(R total, T data);
    }

    public interface ArrayNameTransform<T> {
        String transform(T data);
    }
}
