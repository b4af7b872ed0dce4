package com.cyvabex.core.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A small logger: trees are planted and every log call goes to each of them. The packages
 * com.lantalio.qavpm.logger, com.lantalio.qav.module.logger and com.lantalio.hy.res.logger have
 * their own loggers, subclasses of this one, each with a {@link Forest} of its own, so that one
 * logger's trees and lock leave the others alone.
 */
public class Timber {

    private static final ThreadLocal<String> EXPLICIT_TAG = new ThreadLocal<String>();
    private static final Forest FOREST = new Forest();

    protected Timber() {
    }

    public static void d(String message, Object... args) {
        FOREST.d(message, args);
    }

    public static void d(Throwable t) {
        FOREST.d(t);
    }

    public static void i(String message, Object... args) {
        FOREST.i(message, args);
    }

    public static void w(String message, Object... args) {
        FOREST.w(message, args);
    }

    public static void e(String message, Object... args) {
        FOREST.e(message, args);
    }

    public static void e(Throwable t, String message, Object... args) {
        FOREST.e(t, message, args);
    }

    public static void e(Throwable t) {
        FOREST.e(t);
    }

    /** Sets the tag of the next log call on this thread. */
    public static Tree tag(String tag) {
        EXPLICIT_TAG.set(tag);
        return FOREST;
    }

    public static void plant(Tree tree) {
        FOREST.plant(tree);
    }

    public static void uprootAll() {
        FOREST.uprootAll();
    }

    /** One logger's trees: a log call on it goes to each of them. Once locked, it no longer changes. */
    public static final class Forest extends Tree {

        private final List<Tree> trees = new ArrayList<Tree>();
        private volatile boolean locked;

        public synchronized void plant(Tree tree) {
            if (tree == null) {
                throw new NullPointerException("tree == null");
            }
            if (!locked) {
                trees.add(tree);
            }
        }

        public synchronized void uprootAll() {
            if (!locked) {
                trees.clear();
            }
        }

        /** Freezes the forest: later plant and uproot calls are ignored. */
        public void setLocked() {
            locked = true;
        }

        public synchronized List<Tree> forest() {
            return Collections.unmodifiableList(new ArrayList<Tree>(trees));
        }

        public synchronized int treeCount() {
            return trees.size();
        }

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            for (Tree tree : forest()) {
                tree.log(priority, tag, message, t);
            }
        }
    }

    /** A destination for log calls. */
    public abstract static class Tree {

        public void d(String message, Object... args) {
            prepareLog(Log.DEBUG, null, message, args);
        }

        public void d(Throwable t, String message, Object... args) {
            prepareLog(Log.DEBUG, t, message, args);
        }

        public void d(Throwable t) {
            prepareLog(Log.DEBUG, t, null);
        }

        public void i(String message, Object... args) {
            prepareLog(Log.INFO, null, message, args);
        }

        public void w(String message, Object... args) {
            prepareLog(Log.WARN, null, message, args);
        }

        public void e(String message, Object... args) {
            prepareLog(Log.ERROR, null, message, args);
        }

        public void e(Throwable t, String message, Object... args) {
            prepareLog(Log.ERROR, t, message, args);
        }

        public void e(Throwable t) {
            prepareLog(Log.ERROR, t, null);
        }

        void prepareLog(int priority, Throwable t, String message, Object... args) {
            String tag = EXPLICIT_TAG.get();
            EXPLICIT_TAG.remove();
            if (message != null && args != null && args.length > 0) {
                try {
                    message = String.format(message, args);
                } catch (RuntimeException ignored) {
                    // A message whose arguments do not fit its format is logged as written.
                }
            }
            if (t != null) {
                String trace = Log.getStackTraceString(t);
                message = message == null || message.isEmpty() ? trace : message + "\n" + trace;
            }
            if (message == null) {
                return;
            }
            log(priority, tag, message, t);
        }

        protected abstract void log(int priority, String tag, String message, Throwable t);
    }

    /** Writes to android.util.Log, tagged with the calling class when no tag is given. */
    public static class DebugTree extends Tree {

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            Log.println(priority, tag != null ? tag : callerTag(), message);
        }

        private static String callerTag() {
            // The first frame outside the loggers: any class named Timber, and its inner classes.
            for (StackTraceElement element : new Throwable().getStackTrace()) {
                String name = element.getClassName();
                name = name.substring(name.lastIndexOf('.') + 1);
                int inner = name.indexOf('$');
                name = inner > 0 ? name.substring(0, inner) : name;
                if (!name.equals("Timber")) {
                    return name;
                }
            }
            return "Timber";
        }
    }
}
