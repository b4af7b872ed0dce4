// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.devsupport;

public interface DevSupportManager {
    boolean getDevSupportEnabled();

    void showDevOptionsDialog();
}
