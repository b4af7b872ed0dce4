package com.cyvabex.core.base;

/**
 * Life state of a cached ReactInstanceManager: None when created, Ready once the common bundle
 * runs, Dirty once business JS is loaded, Error when loading failed.
 */
public enum YInstanceState {
    None, Ready, Dirty, Error
}
