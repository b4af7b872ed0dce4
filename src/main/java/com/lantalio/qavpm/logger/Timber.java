package com.lantalio.qavpm.logger;

/** This package's name for the project's one logger, {@link com.cyvabex.core.log.Timber}. */
public class Timber extends com.cyvabex.core.log.Timber {

    private Timber() {
    }
}
