package com.lantalio.qav.interceptor;

import android.view.View;

import com.lantalio.qav.Keygen;

/**
 * Decides before each view action record whether it is dropped.
 */
public interface Interceptor {

    void startInterceptor();

    /**
     * @return true to drop the record
     */
    boolean interceptor(String timestamp, String idx, String realAction, View view, Keygen keygen);
}
