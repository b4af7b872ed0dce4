/*
 * Records in the "h5_tips" storage whether the H5 tips have been shown. reset() clears that
 * storage, so hasShown() goes back to false.
 */
package com.lantalio.qavpm.view;

import android.content.Context;

import com.lantalio.qavpm.utils.Storage;

public class H5TipsSchedule {

    private static final String KEY_SHOWN = "shown_key";
    private Storage mStorage;

    public H5TipsSchedule(Context context) {
        mStorage = Storage.newStorage(context, "h5_tips");
    }

    public boolean hasShown() {
        return mStorage.getBoolean(KEY_SHOWN, false);
    }

    public void setShown() {
        mStorage.putBoolean(KEY_SHOWN, true);
    }

    public void reset() {
        mStorage.clean();
    }
}
