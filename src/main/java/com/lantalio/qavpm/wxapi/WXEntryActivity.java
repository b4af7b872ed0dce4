package com.lantalio.qavpm.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.lantalio.react.modules.share.ShareFactory;
import com.lantalio.react.modules.share.WeChatShareFactory;

/**
 * WeChat answers a share by starting this activity (the app's package + ".wxapi.WXEntryActivity"):
 * the answer goes to the share module's WeChat API, which reports it to the page that shared.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new WeChatShareFactory(this, ShareFactory.getInstance().getAppid()).getInstance().handleIntent(getIntent());
        finish();
    }
}
