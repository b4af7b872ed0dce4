/*
 * Opens a URL from JavaScript as an ACTION_VIEW activity and reports the outcome through a React
 * callback. sendScheme strips a few control keys from the parameters to choose intent flags and
 * the window transition. It then starts the activity with a fresh request code and registers a
 * one-shot listener that answers the callback when a result with that code returns. Callback
 * payloads are {ret: true, data} or {ret: false, errorMsg}.
 */
package com.lantalio.react.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.lantalio.react.base.stack.QActivityStackManager;
import com.lantalio.react.qrnlib.R;
import com.lantalio.react.utils.ArgumentsExtend;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class CommonSchemeModuleProxy implements SchemeModuleProxy {

    /**
     * Source of request codes, starting at 0 and advancing once per attempt. The atomic increment
     * keeps concurrent calls from sharing a code, and the result listener relies on that code to
     * pick out its own result.
     */
    private AtomicInteger mRequestCodeConter = new AtomicInteger();

    @Override
    public void sendScheme(final ReactApplicationContext context,
                           final Activity activity,
                           final String url,
                           ReadableMap params,
                           final Callback callback) {

        if (TextUtils.isEmpty(url)) {
            invokeErrorCallback(callback, "Send scheme but url is empty!");
        } else if (activity == null) {
            invokeErrorCallback(callback, "Send scheme but activity is null!");
        } else {
            final int myRequestCode = mRequestCodeConter.getAndIncrement();
            try {
                Bundle bundle = Arguments.toBundle(params);
                if (bundle == null) {
                    bundle = new Bundle();
                }

                // 解析Scheme中url
                Uri targetUri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, targetUri);
                // Control keys are removed before the bundle becomes the intent extras, so the
                // target page does not receive them.
                if (bundle.containsKey("p_adr_clear_top")) {
                    if (bundle.getBoolean("p_adr_clear_top")) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    bundle.remove("p_adr_clear_top");
                }

                // 是否打开新页面后关闭当前页
                boolean adrPopThenPush = bundle.containsKey("adrPopThenPush")
                        && bundle.getBoolean("adrPopThenPush");
                // Only a true value is removed; an adrPopThenPush key set to false stays in the
                // bundle and is passed on with the extras.
                if (adrPopThenPush) {
                    bundle.remove("adrPopThenPush");
                }

                boolean needTrans = true;
                if (bundle.containsKey("needTrans")) {
                    needTrans = bundle.getBoolean("needTrans");
                    bundle.remove("needTrans");
                }

                boolean isQRNPath = "react".equalsIgnoreCase(targetUri.getHost())
                        && "/open".equalsIgnoreCase(targetUri.getPath());

                // For such a target that should replace the current page, the current activity is
                // parked in QActivityStackManager under a random token, and the same token is put
                // in the extras. The current activity is not finished here in this case.
                if (adrPopThenPush && isQRNPath) {
                    String token = UUID.randomUUID().toString();
                    QActivityStackManager.getInstance().addPendingActivity(token, activity);
                    bundle.putString("__qrn_ptp_token", token);
                }

                intent.putExtras(bundle);

                context.startActivityForResult(intent, myRequestCode, bundle);
                if (isQRNPath) {
                    // 不做任何动画效果
                    activity.overridePendingTransition(0, 0);
                } else if (adrPopThenPush) {
                    activity.finish();

                    activity.overridePendingTransition(R.anim.qrn_slide_in_right, R.anim.qrn_slide_out_left);
                    // The finished activity gets no result, so no result listener is registered.
                    return;
                } else if (!needTrans) {
                    activity.overridePendingTransition(0, 0);
                } else {
                    //Activity的默认动画效果
                    activity.overridePendingTransition(
                            R.anim.qrn_slide_in_right, R.anim.qrn_slide_out_left);
                }
            } catch (Exception e) {
                // Any failure while building or starting the intent reports ret false and returns
                // before the listener is added. getMessage may be null, so errorMsg can be null.
                invokeErrorCallback(callback, e.getMessage());
                return;
            }

            // The listener stays registered until a result carrying myRequestCode arrives, then
            // removes itself before answering the callback.
            context.addActivityEventListener(new ActivityEventListener() {
                @Override
                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                    if (requestCode == myRequestCode) {
                        context.removeActivityEventListener(this);
                        try {
                            // A result without extras still counts as success, with data set to
                            // null.
                            if (data != null && data.getExtras() != null) {
                                invokeSuccessCallback(callback, ArgumentsExtend.fromBundle(data.getExtras()));
                            } else {
                                invokeSuccessCallback(callback, null);
                            }
                        } catch (Exception e) {
                            invokeErrorCallback(callback, e.getMessage());
                        }
                    }
                }

                @Override
                public void onNewIntent(Intent intent) {

                }
            });
        }
    }

    private void invokeSuccessCallback(Callback callback, WritableMap extras) {
        if (callback != null) {
            WritableMap data = Arguments.createMap();
            data.putBoolean("ret", true);

            if (extras != null) {
                data.putMap("data", extras);
            } else {
                data.putNull("data");
            }
            callback.invoke(data);
        }
    }

    private void invokeErrorCallback(Callback callback, String errMsg) {
        if (callback != null) {
            WritableMap data = Arguments.createMap();
            data.putBoolean("ret", false);
            data.putString("errorMsg", errMsg);
            callback.invoke(data);
        }
    }
}
