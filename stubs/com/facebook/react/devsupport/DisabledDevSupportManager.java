// Stands in for the forked React Native engine (no JavaScript runs; see README, Stand-ins).
package com.facebook.react.devsupport;

public class DisabledDevSupportManager implements DevSupportManager {
    @Override
    public boolean getDevSupportEnabled() {
        return false;
    }

    @Override
    public void showDevOptionsDialog() {
    }
}
