package com.lantalio.qav.core.cb;

/**
 * Binds the views of a watched page on the work thread.
 */
public interface IViewBinder {
}
