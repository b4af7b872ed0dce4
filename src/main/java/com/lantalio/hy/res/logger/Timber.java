package com.lantalio.hy.res.logger;

/** The offline packages' logger, with trees of its own: see {@link com.cyvabex.core.log.Timber}. */
public class Timber extends com.cyvabex.core.log.Timber {

    private static final Forest FOREST = new Forest();

    private Timber() {
    }

    public static void i(String message, Object... args) {
        FOREST.i(message, args);
    }

    public static void e(Throwable t) {
        FOREST.e(t);
    }
}
