/*
 * Handles a deep-link URI by its path: /open launches a React activity for the hybridId query
 * parameter with props taken from the query, /biz forwards the URI and the intent extras to the
 * JavaScript side of an already cached React instance and turns the JS reply into this activity's
 * result, and /debug opens the debug screen outside release builds. Every other case, including a
 * restored instance, no data URI, an empty scheme or host, or an unknown path, only finishes the
 * activity.
 */
package com.lantalio.react.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lantalio.react.QReactNative;
import com.lantalio.react.base.stack.QActivityStackManager;
import com.lantalio.react.devsupport.RnDebugActivity;
import com.lantalio.react.env.QGlobalEnv;
import com.lantalio.react.modules.nativevent.QNativeEventManager;
import com.cyvabex.core.base.YInstanceState;
import com.cyvabex.core.cache.YReactCacheManager;
import com.cyvabex.core.log.Timber;

import java.util.UUID;

public class QRNSchemeController extends QRNBaseActivity{

    private ProgressDialog progressDialog;
    private static final String BIZ = "/biz";
    private static final String OPEN = "/open";
    private static final String DEBUG = "/debug";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A non-null saved state means the system recreated this activity, so it finishes instead
        // of handling the URI a second time.
        if (savedInstanceState != null) {
            finish();
        } else {
            initView();
            Intent intent = getIntent();
            Uri uri = intent.getData();
            if (uri != null) {
                String scheme = uri.getScheme();
                String host = uri.getHost();
                if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(host)) {
                    String path = uri.getPath();
                    // Paths are compared exactly, so a value such as "/open/" falls to the last
                    // branch and only finishes.
                    if (path.equals(OPEN)) {
                        String hybridId = uri.getQueryParameter("hybridId");
                        String moduleName = uri.getQueryParameter("moduleName");
                        String qJsonInitView = uri.getQueryParameter("qInitView");
                        String initProps = uri.getQueryParameter("initProps");
                        // hybridId is the only required parameter here; without it nothing is
                        // launched.
                        if (TextUtils.isEmpty(hybridId)) {
                            finish();
                        } else {
                            if (TextUtils.isEmpty(moduleName)) {
                                moduleName = QRNConstant.MODULE_NAME;
                            }
                            // The initProps and qInitView query values are handed on as raw
                            // strings, with initProps stored under qJsonInitProps; an absent
                            // parameter is stored as null.
                            Bundle props = new Bundle();
                            props.putString("qJsonInitProps", initProps);
                            props.putString("qInitView", qJsonInitView);
                            Bundle bundle = intent.getExtras();
                            // A __qrn_ptp_token extra on the launching intent is copied into the
                            // props only when present.
                            if(bundle != null && bundle.containsKey("__qrn_ptp_token")){
                                props.putString("__qrn_ptp_token", bundle.getString("__qrn_ptp_token"));
                            }
                            QReactNative.startReactActivity(QRNSchemeController.this, hybridId, moduleName, props);
                            finish();
                        }
                    } else if (path.equals(BIZ)) {
                        final String hybridId = uri.getQueryParameter("hybridId");
                        // Unlike /open, the /biz failures set RESULT_CANCELED first, so a caller
                        // that used startActivityForResult gets an explicit cancel.
                        if (TextUtils.isEmpty(hybridId))  {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                            return;
                        }
                        // Only a cached manager whose core is Dirty and whose configured hybridId
                        // equals the query value qualifies; a match without a live ReactContext is
                        // treated like no match below.
                        ReactInstanceManager instanceManager = YReactCacheManager.getInstance().findReactInstanceManager(new YReactCacheManager.CacheFilter() {
                            @Override
                            public boolean hitIt(ReactInstanceManager mgr) {
                                return mgr.hasYCore() && mgr.getYCore().instanceState == YInstanceState.Dirty && hybridId.equals(mgr.getYCore().getExt(QRNInfo.class).hybridIdConf.hybridId);
                            }
                        });
                        // With a page to ask, this stays until JS replies and closes it by its adrToken.
                        if(instanceManager == null || instanceManager.getCurrentReactContext() == null){
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        } else {
                            // The extras of the launching intent, if any, travel with the URI as
                            // the event's data map.
                            this.sendScheme(uri, instanceManager.getCurrentReactContext(), intent.getExtras());
                        }
                    } else if (path.equals(DEBUG)){
                        // In release builds /debug does nothing but finish.
                        if (!QGlobalEnv.getInstance().isRelease()) {
                            Timber.d("scheme:open>debugActivity");
                            Intent debugIntent = new Intent(this, RnDebugActivity.class);
                            startActivity(debugIntent);
                        }
                        finish();
                        // This early return, like the empty-hybridId /biz case, skips the closing
                        // log line, which is reached only for /open, the other /biz outcomes and
                        // unknown paths.
                        return;
                    } else {
                        finish();
                    }
                    Timber.d("uri: %s, host: %s, path: %s", uri.toString(), host, path);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a still-visible dialog before the window goes away avoids a leaked-window
        // error from the framework.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Timber.d("onDestroy");
    }

    private void initView(){
        progressDialog = new ProgressDialog(this);
    }
    
    /**
     * Emits a receiveScheme event holding the URI and two fresh random UUIDs: callbackId keys the
     * native listener that receives the JS answer, and adrToken files this activity with
     * QActivityStackManager as pending. The reply only sets RESULT_OK with the answer as extras;
     * this listener does not finish the activity.
     */
    private void sendScheme(Uri uri, ReactContext context, Bundle bundle) {
        String adrToken = UUID.randomUUID().toString();
        String callbackId = UUID.randomUUID().toString();

        WritableMap eventBody = Arguments.createMap();
        eventBody.putString("url", uri.toString());
        eventBody.putString("adrToken", adrToken);
        eventBody.putString("callbackId", callbackId);
        if (bundle != null) {
            WritableMap data = Arguments.fromBundle(bundle);
            eventBody.putMap("data", data);
        }

        // Both registrations happen before the emit, so a reply that comes back as soon as JS
        // handles the event still finds its listener and the pending activity.
        QNativeEventManager.getInstance().addNativeEventListener(callbackId, new QNativeEventManager.OnNativeEventListener() {
            @Override
            public void onNativeEventReceived(final ReadableMap args) {
               Intent data = new Intent();
               data.putExtras(Arguments.toBundle(args));
               if (args != null) {
                   Timber.d("Main->onNativeEventReceived, Args: %s", args.toString());
               }
               setResult(Activity.RESULT_OK, data);
            }
        });
        QActivityStackManager.getInstance().addPendingActivity(adrToken, this);

        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("receiveScheme", eventBody);
    }


}
