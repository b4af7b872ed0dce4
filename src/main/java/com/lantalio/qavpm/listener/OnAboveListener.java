/*
 * Callbacks for pointer movement over views, each given an AboveEvent.
 */
package com.lantalio.qavpm.listener;

public interface OnAboveListener {
    
    void onTouchUpAfterMove(AboveEvent aboveEvent);
    
    void onAboveView(AboveEvent aboveEvent);
    
    void onDeviateView(AboveEvent aboveEvent);
}
