/*
 * Contract for layout-inflation patch hooks and for mapping a context to another.
 */
package com.lantalio.qavpm.patch;

import android.content.Context;

public interface Patch {
    void patchLayoutInflate();

    void revertLayoutInflate();

    Context getRealContext(Context context);
}
