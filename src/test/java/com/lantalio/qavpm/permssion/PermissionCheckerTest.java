/*
 * Checks the overlay-permission flow under two setups made before the activity starts. In the
 * first, a system property makes RomFactory pick a specific ROM class, and the app-ops mode denies
 * the overlay. This must show a dialog whose positive button leads to the system overlay settings.
 * The second setup uses the defaults: no ROM is detected, no dialog shows, and the permission
 * counts as granted.
 */
package com.lantalio.qavpm.permssion;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.lantalio.qavpm.DebugActivity;
import com.lantalio.qavpm.OverlayTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(OverlayTestRunner.class)
public class PermissionCheckerTest {

    /**
     * Sets the mode of the system-alert-window operation for this app's uid and package in
     * Robolectric's AppOpsManager shadow.
     */
    private static void setOverlayMode(int mode) {
        Context app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManagerHelper.OP_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void onADetectedRomADeniedOverlayAsksToOpenItsSettingsBeforeTheBallShows() {
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        // Both overrides are made before setup, since the dialog is expected to be showing right
        // after the activity starts.
        setOverlayMode(AppOpsManager.MODE_IGNORED);
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();

        assertTrue(RomFactory.createRom(activity) instanceof com.lantalio.qavpm.permssion.impl.MiuiRom);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要悬浮窗权限才可以看到QAV小球!", shadowOf(dialog).getMessage().toString());
        // Idling after the click runs any work it posted, before the started intent is read from
        // the shadow.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The overlay is still denied after the dialog, so the check reports false.
        assertFalse(PermissionChecker.checkPermissionOnce(activity));
    }

    @Test
    public void withoutAKnownRomTheAppOpsAnswerGrantsTheOverlayAndNoTipShows() {
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        assertNull(RomFactory.createRom(activity));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With no ROM detected, no further permission check is needed, and the single check
        // reports the overlay as granted.
        assertFalse(PermissionChecker.isNeedCheckPermission());
        assertTrue(PermissionChecker.checkPermissionOnce(activity));
    }
}
