package com.lantalio.qav.core.worker;

/**
 * Work WatchMan hands to the work thread.
 */
public interface IWatchWork {
}
