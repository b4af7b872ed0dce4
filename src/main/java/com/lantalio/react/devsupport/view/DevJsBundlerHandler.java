package com.lantalio.react.devsupport.view;

/**
 * What the bundle load-way views report to their activity.
 */
public interface DevJsBundlerHandler {
    void onAddHybridId();

    void onBackFromView();

    void onItemHybridIdClick(Integer position);
}
