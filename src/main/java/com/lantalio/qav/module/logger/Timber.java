/*
 * Forwards each static logging call to one private Forest. plant is the only way this class adds
 * trees to that Forest.
 */
package com.lantalio.qav.module.logger;

import java.util.List;

/** The QAV SDK's logger, with trees of its own: see {@link com.cyvabex.core.log.Timber}. */
public class Timber extends com.cyvabex.core.log.Timber {

    private static final Forest FOREST = new Forest();

    /**
     * Never instantiated; everything goes through the static methods.
     */
    private Timber() {
    }

    public static void d(String message, Object... args) {
        FOREST.d(message, args);
    }

    public static void i(String message, Object... args) {
        FOREST.i(message, args);
    }

    public static void e(String message, Object... args) {
        FOREST.e(message, args);
    }

    public static void e(Throwable t, String message, Object... args) {
        FOREST.e(t, message, args);
    }

    public static void plant(Tree tree) {
        FOREST.plant(tree);
    }

    public static List<Tree> forest() {
        return FOREST.forest();
    }

    public static int treeCount() {
        return FOREST.treeCount();
    }
}
