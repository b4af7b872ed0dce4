/*
 * Forwards each Activity lifecycle, back, key, result, state and permission callback to one
 * QReactHelper, which is created in onCreate and does the React work. The helper must exist before
 * any other forwarded call, so subclasses call initReactInstanceManager, onResume(app, ...) or
 * hasCache only after super.onCreate has run. Back presses go to the helper first, and the
 * platform default runs only when the helper declines or when React asks for it through
 * invokeDefaultOnBackPressed.
 */
package com.lantalio.react.base;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

/**
 * Base of the container activities: hands its lifecycle to a QReactHelper.
 */
public class QReactActivity extends QRNBaseActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    private QReactHelper mReactHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is passed as both constructor arguments. mReactHelper is null before this
        // line, so any forwarded call that runs earlier throws.
        mReactHelper = new QReactHelper(this, this);
        mReactHelper.onCreate();
    }

    public void initReactInstanceManager(Application app, ReactRootView rootView, String hybridId, String moduleName,
                                         Bundle initProps, boolean fitsSystemWindow, QReactHelperCreatCallback callback) {
        // The fifth helper argument is fixed to false, so every create started through this method
        // uses that setting.
        mReactHelper.doCreate(app, rootView, hybridId, moduleName, false, initProps, fitsSystemWindow, callback);
    }

    public void onResume(Application app, ReactRootView rootView, QReactHelperCreatCallback callback) {
        mReactHelper.onResume(app, rootView, callback);
    }

    public boolean hasCache(String hybridId) {
        return mReactHelper.hasCache(hybridId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mReactHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mReactHelper.onDestory();
    }

    @Override
    public void onBackPressed() {
        // Only a false result from the helper falls through to the platform default.
        if (!mReactHelper.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // This calls super directly rather than this.onBackPressed, which would route the press
        // through the helper again.
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mReactHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The OR short-circuits, so the superclass sees the key only when the helper did not
        // consume it.
        return mReactHelper.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mReactHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mReactHelper.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        mReactHelper.requestPermissions(permissions, requestCode, listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super.onRequestPermissionsResult is not called, so results go only to the helper.
        mReactHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
