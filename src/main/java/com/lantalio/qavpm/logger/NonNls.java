package com.lantalio.qavpm.logger;

/**
 * Mark unlocalized string.
 *
 */
public @interface NonNls {
}
