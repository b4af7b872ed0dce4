/*
 * Asks the update service whether a newer build exists and, if so, shows an UpdateWindow. create
 * wraps a Context and takes the BindService from the QAVRuntime singleton. checkForUpdate fills an
 * UpdateRequest with the package name, the APK's MD5, the SDK level, the version code and a
 * signature hash, then sends it and handles the reply on the main thread. Failures are only
 * logged, and nothing is shown when the reply says no update is needed.
 */
package com.lantalio.qavpm.update;

import android.content.Context;
import android.view.View;

import com.lantalio.qavpm.core.QAVRuntime;
import com.lantalio.qavpm.logger.Timber;
import com.lantalio.qavpm.model.request.UpdateRequest;
import com.lantalio.qavpm.model.response.UpdateResponse;
import com.lantalio.qavpm.retrofit.BindService;
import com.lantalio.qavpm.utils.AppUtils;
import com.lantalio.qavpm.view.update.UpdateWindow;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UpdateManager {

    private Context mContext;
    private BindService mBindService;

    private UpdateManager(Context ctx) {
        mContext = ctx;
        // The service is read once here, so the runtime must already hold it when create is
        // called.
        mBindService = QAVRuntime.getInstance().getBindService();
    }

    public static UpdateManager create(Context ctx) {
        return new UpdateManager(ctx);
    }

    public void checkForUpdate() {
        final UpdateRequest request = new UpdateRequest();
        request.b = new UpdateRequest.UpdateData();
        request.b.packageName = mContext.getPackageName();
        // The installed APK is hashed here on the caller's thread, before subscribeOn takes
        // effect; only the network query moves to the IO scheduler.
        request.b.keycode = AppUtils.getPackageMD5(mContext);
        request.b.osVersion = AppUtils.getOSVersion();
        // A failed version lookup arrives here as -1 and is sent as the string "-1".
        request.b.version = AppUtils.getVersionCode(mContext) + "";
        // The sign value is a second hash: MD5 over the bytes of the SHA-1 hex string of the first
        // signing certificate.
        request.b.sign = AppUtils.md5(AppUtils.getSignKeyWithSHA1(mContext).getBytes());

        Timber.d("QAVPM -> 自动检查更新，包名: %s, KeyCode: %s, OS版本: %s, App版本: %s, 签名: %s",
                request.b.packageName,
                request.b.keycode,
                request.b.osVersion,
                request.b.version,
                request.b.sign
        );

        // The query runs on the IO scheduler, and both the reply action and the error action run
        // on the Android main thread.
        mBindService.queryUpdateInfo(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UpdateResponse>() {
                    @Override
                    public void call(UpdateResponse updateResponse) {
                        UpdateResponse.UpdateData data = updateResponse.data;
                        if (data.needUpdate) {
                            // The button opens data.url through AppUtils.openUrl, which does
                            // nothing when the URL is empty.
                            UpdateWindow.Builder builder = new UpdateWindow.Builder()
                                    .setContext(mContext)
                                    .setTitle(String.format("发现QAV新版本%s", data.version))
                                    .setAlertText(data.alertMsg)
                                    .setForceUpdate(data.forceUpdate)
                                    .setUpdateText(data.updateMsg)
                                    .setButton1("立即升级", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AppUtils.openUrl(mContext, data.url);
                                        }
                                    });
                            builder.show();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.e(throwable, "QAVPM -> 检查更新失败");
                    }
                });

    }
}
