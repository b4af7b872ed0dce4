package com.cyvabex.core.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A small logger: trees are planted and every log call goes to each of them. Once locked, the
 * forest no longer changes. The packages com.lantalio.qavpm.logger, com.lantalio.qav.module.logger
 * and com.lantalio.hy.res.logger name it through subclasses of their own.
 */
public class Timber {

    private static final List<Tree> FOREST = new ArrayList<Tree>();
    private static final ThreadLocal<String> EXPLICIT_TAG = new ThreadLocal<String>();
    private static volatile boolean locked;

    protected Timber() {
    }

    public static void d(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    public static void d(Throwable t, String message, Object... args) {
        log(Log.DEBUG, t, message, args);
    }

    public static void d(Throwable t) {
        log(Log.DEBUG, t, null);
    }

    public static void i(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    public static void w(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    public static void e(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }

    public static void e(Throwable t, String message, Object... args) {
        log(Log.ERROR, t, message, args);
    }

    public static void e(Throwable t) {
        log(Log.ERROR, t, null);
    }

    /** Sets the tag of the next log call on this thread. */
    public static Tree tag(String tag) {
        EXPLICIT_TAG.set(tag);
        return TREE_OF_SOULS;
    }

    public static synchronized void plant(Tree tree) {
        if (tree == null) {
            throw new NullPointerException("tree == null");
        }
        if (!locked) {
            FOREST.add(tree);
        }
    }

    public static synchronized void uprootAll() {
        if (!locked) {
            FOREST.clear();
        }
    }

    /** Freezes the forest: later plant and uproot calls are ignored. */
    public static void setLocked() {
        locked = true;
    }

    public static synchronized List<Tree> forest() {
        return Collections.unmodifiableList(new ArrayList<Tree>(FOREST));
    }

    public static synchronized int treeCount() {
        return FOREST.size();
    }

    private static void log(int priority, Throwable t, String message, Object... args) {
        TREE_OF_SOULS.prepareLog(priority, t, message, args);
    }

    private static final Tree TREE_OF_SOULS = new Tree() {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            for (Tree tree : forest()) {
                tree.log(priority, tag, message, t);
            }
        }
    };

    /** A destination for log calls. */
    public abstract static class Tree {

        public void d(String message, Object... args) {
            prepareLog(Log.DEBUG, null, message, args);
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
            for (StackTraceElement element : new Throwable().getStackTrace()) {
                String name = element.getClassName();
                if (!name.startsWith(Timber.class.getName())) {
                    name = name.substring(name.lastIndexOf('.') + 1);
                    int inner = name.indexOf('$');
                    return inner > 0 ? name.substring(0, inner) : name;
                }
            }
            return "Timber";
        }
    }
}
