package com.lantalio.qav.uelog;

import java.util.concurrent.atomic.AtomicInteger;

public class IDUtils {

    // Type byte 0xff: above every type aapt gives, and valid as a View tag key.
    private static final AtomicInteger sNextId = new AtomicInteger(0x7fff0000);

    public static int fakeGenId() {
        return sNextId.getAndIncrement();
    }
}
