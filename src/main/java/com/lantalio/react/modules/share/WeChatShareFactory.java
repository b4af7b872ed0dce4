package com.lantalio.react.modules.share;

import android.content.Context;

/**
 * Keeps one WeChatShare until WeChat has answered, so that the answer is handled by the API that
 * sent the request.
 */
public class WeChatShareFactory {

    private static WeChatShare sInstance;

    private final Context context;
    private final String appId;

    public WeChatShareFactory(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public WeChatShare getInstance() {
        synchronized (WeChatShareFactory.class) {
            if (sInstance == null) {
                sInstance = new WeChatShare(context.getApplicationContext(), appId);
            }
            return sInstance;
        }
    }

    public static synchronized void destoryInstance() {
        sInstance = null;
    }
}
