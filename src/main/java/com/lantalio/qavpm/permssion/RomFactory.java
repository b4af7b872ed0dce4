/*
 * Detects the device's vendor ROM by probing Rom implementations in a fixed order and caches the
 * first one whose isRuning check passes. When none matches, the result is null. Because mRom then
 * stays null, each later createRom call probes the whole chain again.
 */
package com.lantalio.qavpm.permssion;

import android.content.Context;

import com.lantalio.qavpm.permssion.impl.EUIRom;
import com.lantalio.qavpm.permssion.impl.EmotionUIRom;
import com.lantalio.qavpm.permssion.impl.HTCRom;
import com.lantalio.qavpm.permssion.impl.MeiZuRom;
import com.lantalio.qavpm.permssion.impl.MiuiRom;
import com.lantalio.qavpm.permssion.impl.OppoRom;
import com.lantalio.qavpm.permssion.impl.SamsungRom;
import com.lantalio.qavpm.permssion.impl.VIBEUIRom;
import com.lantalio.qavpm.permssion.impl.VivoRom;
import com.lantalio.qavpm.permssion.impl.YulongRom;
import com.lantalio.qavpm.permssion.impl.ZTERom;

public class RomFactory {

    /**
     * Cached detection result; it is replaced only while null or when forced.
     */
    static Rom mRom = null;

    public static Rom createRom(Context context) {
        return createRom(context, false);
    }

    /**
     * force re-probes even when a Rom is cached; the public overload passes false, so detection
     * runs once unless nothing matched.
     */
    private static Rom createRom(Context context, boolean force) {
        if (mRom == null || force) {
            mRom = loadRomInternal(context);
        }
        return mRom;
    }

    private static Rom loadRomInternal(Context context) {
        // Runs before any Rom is built. checkPermission calls createRom first, so this also comes
        // before its getAppOps fallback reads the helper's op constant.
        AppOpsManagerHelper.init();
        // Order sets priority: MiuiRom is tried first and EUIRom last. The first match wins, and
        // later candidates are never constructed.
        Rom rom = new MiuiRom(context);
        if (!rom.isRuning()) {
            rom = new EmotionUIRom(context);
            if (!rom.isRuning()) {
                rom = new MeiZuRom(context);
                if (!rom.isRuning()) {
                    rom = new ZTERom(context);
                    if (!rom.isRuning()) {
                        rom = new YulongRom(context);
                        if (!rom.isRuning()) {
                            rom = new VIBEUIRom(context);
                            if (!rom.isRuning()) {
                                rom = new HTCRom(context);
                                if (!rom.isRuning()) {
                                    rom = new OppoRom(context);
                                    if (!rom.isRuning()) {
                                        rom = new VivoRom(context);
                                        if (!rom.isRuning()) {
                                            rom = new SamsungRom(context);
                                            if (!rom.isRuning()) {
                                                rom = new EUIRom(context);
                                                if (!rom.isRuning()) {
                                                    return null;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return rom;
    }
}
