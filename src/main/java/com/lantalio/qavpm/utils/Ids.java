package com.lantalio.qavpm.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Unique ids for windows and views, drawn from one counter.
 */
public class Ids {
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    public static int generateWindowId() {
        return sNextId.getAndIncrement();
    }

    public static int generateViewId() {
        return sNextId.getAndIncrement();
    }
}
