/*
 * Static shortcuts that forward layout-inflation patching and reverting to the patch object from
 * PatchCreator.
 */
package com.lantalio.qavpm.core;

import com.lantalio.qavpm.patch.PatchCreator;

public class QPatch {

    public static void patchLayoutInflate() {
        PatchCreator.getPatch().patchLayoutInflate();
    }

    public static void revertLayoutInflate() {
        PatchCreator.getPatch().revertLayoutInflate();
    }

}
