/*
 * Implements the dev-support interface as a three-item menu over the current activity of one
 * ReactInstanceManager. Reload asks the worker stored in the manager's QRNInfo extension to
 * recreate the manager, and shows a toast if that fails. The other two items start the load-way
 * and log settings activities. The constructor keeps only the manager and the enable flag, and its
 * other arguments are not stored.
 */
package com.lantalio.react.devsupport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.devsupport.DevSupportManager;
import com.facebook.react.devsupport.ReactInstanceDevCommandsHandler;
import com.facebook.react.devsupport.RedBoxHandler;
import com.lantalio.react.base.QRNInfo;
import com.lantalio.react.bridge.IReactInstanceManagerWorker;
import com.lantalio.react.devsupport.log.DevLogActivity;

/**
 * The dev menu of a debug bridge: reload its bundles through the worker that built it, the bundle
 * load-way settings and the log settings.
 */
public class QDevSupportManagerImpl implements DevSupportManager {

    private final ReactInstanceManager mManager;
    /**
     * Fixed at construction from enableOnCreate; nothing in this class changes it later.
     */
    private final boolean mEnabled;

    public QDevSupportManagerImpl(ReactInstanceManager manager, Context applicationContext,
                                  ReactInstanceDevCommandsHandler devCommandsHandler, String packagerPath,
                                  boolean enableOnCreate, RedBoxHandler redBoxHandler) {
        mManager = manager;
        mEnabled = enableOnCreate;
    }

    @Override
    public boolean getDevSupportEnabled() {
        return mEnabled;
    }

    @Override
    public void showDevOptionsDialog() {
        ReactContext context = mManager.getCurrentReactContext();
        // With no React context or no current activity there is nothing to show the dialog on, so
        // the call does nothing.
        final Activity activity = context == null ? null : context.getCurrentActivity();
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"Reload", "Bundle load way", "Log settings"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the item index: 0 is Reload, 1 is Bundle load way and 2 is Log
                        // settings.
                        if (which == 0) {
                            reload(activity);
                        } else {
                            activity.startActivity(new Intent(activity,
                                    which == 1 ? DevJsBundleLoadWayActivity.class : DevLogActivity.class));
                        }
                    }
                })
                .show();
    }

    private void reload(final Activity activity) {
        // hasYCore is checked before getYCore is called. Without a QRNInfo extension or its worker
        // the manager cannot be rebuilt, so reload returns quietly.
        QRNInfo info = mManager.hasYCore() ? mManager.getYCore().getExt(QRNInfo.class) : null;
        if (info == null || info.reactInstanceManagerWorker == null) {
            return;
        }
        // The activity captured when the menu opened shows the error toast; success needs no
        // action here.
        info.reactInstanceManagerWorker.recreateReactInstanceManager(mManager, new IReactInstanceManagerWorker.Callback() {
            @Override
            public void onError(String error) {
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ReactInstanceManager reactInstanceManager) {
            }
        });
    }
}
