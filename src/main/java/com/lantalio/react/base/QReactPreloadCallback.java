/*
 * Reports the outcome of a preload: either success, or an error with a message.
 */
package com.lantalio.react.base;

public interface QReactPreloadCallback {

    void onPreloadSuccess();

    void onPreloadError(String message);
}
