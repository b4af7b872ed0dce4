/*
 * Routes share requests to several target apps and reports each outcome through callbacks that
 * receive maps. The WeChat paths build a WeChatShare from the stored appid and hand the data over.
 * Their callback is also kept in a field, so a later getWeChatErrCode call can deliver the delayed
 * result and then clear it. The com.tencent.mobileqq and com.sina.weibo paths first check that a
 * target activity is installed, then open a text chooser through shareComment. SMS and email start
 * system intents directly, and error maps are built from "message$code" strings by
 * encapsulationErrorMess.
 */
package com.lantalio.react.modules.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.HashMap;
import java.util.Map;

public class Share {
    /**
     * These codes are appended to messages after "$" and end up as the "code" string in failure
     * maps. CANCEL_SHARE and SUCCESS_SHARE are also the values getWeChatErrCode switches on.
     */
    public static final int INVALID_ARGUMENT = -102;
    public static final int INVALID_SEN_MESS = -103;
    public static final int NOT_INSTALL_APP = -101;
    public static final int FAIL_SHARE = -201;
    public static final int CANCEL_SHARE = -301;
    public static final int SUCCESS_SHARE = -401;

    /**
     * Must be set through setAppid before timeline or wechatMessage; while it is empty, both fail
     * with INVALID_ARGUMENT.
     */
    private String appid;

    /**
     * Holds the callback of the latest WeChat request until getWeChatErrCode consumes it; a second
     * request made before the result arrives replaces it.
     */
    private WeChatShare.Callback wechatCallback;

    public String getAppid() {
        return appid;
    }

    protected void setAppid(String appid) {
        this.appid = appid;
    }

    public void timeline(Map data, WeChatShare.Callback callback, Context context) {
        // Stored before any check, so even a request that fails below leaves this callback pending
        // for getWeChatErrCode.
        wechatCallback = callback;

        if (!TextUtils.isEmpty(getAppid()) && context != null) {

            WeChatShareFactory factory = new WeChatShareFactory(
                    context, getAppid());


            WeChatShare share = factory.getInstance();
            // An uninstalled app and a support level below WeChatShare.TIMELINE_SUPPORTED_VERSION
            // are both reported as NOT_INSTALL_APP. When the request goes out, the result arrives
            // later through the callback rather than from this call.
            if (!share.hasInstallWeixin() || !share.isSupportTimeLine()) {
                callback.fail(encapsulationErrorMess("没有安装微信" + "$" + NOT_INSTALL_APP));
            } else {
                share.share(SendMessageToWX.Req.WXSceneTimeline, data, callback);
            }

        } else {
            callback.fail(encapsulationErrorMess("分享参数错误，没有appid" + "$" + INVALID_ARGUMENT));
        }

    }

    public void wechatMessage(Map data, WeChatShare.Callback callback, Context context) {
        wechatCallback = callback;
        if (!TextUtils.isEmpty(getAppid()) && context != null) {

            WeChatShareFactory factory = new WeChatShareFactory(
                    context, getAppid());


            WeChatShare share = factory.getInstance();

            // Uses the same checks as timeline, including the timeline support level, but sends to
            // the session scene instead.
            if (share.hasInstallWeixin() && share.isSupportTimeLine()) {
                share.share(SendMessageToWX.Req.WXSceneSession, data, callback);
            } else {
                //没有安装 或者 不支持
                callback.fail(encapsulationErrorMess("没有安装微信" + "$" + NOT_INSTALL_APP));
            }
        } else {
            callback.fail(encapsulationErrorMess("分享参数错误，没有appid" + "$" + INVALID_ARGUMENT));
        }
    }


    public void qqMessage(Map data, Callback callback, Context context) {
        // Only a null map is rejected; an empty map still opens the chooser, just with no text
        // extras.
        if (data == null) {
            callback.fail(encapsulationErrorMess("分享参数错误，分享QQ好友没有数据" + "$" + INVALID_ARGUMENT));
            return;
        }

        String QQPN = "com.tencent.mobileqq";
        String JUMP_ACTIVITY = "com.tencent.mobileqq.activity.JumpActivity";

        // Installation is checked against JumpActivity, and the intent names that class directly,
        // so only that activity is targeted.
        boolean isInstall = AppInstallHelper.isInstalled(context, QQPN, JUMP_ACTIVITY);

        if (isInstall) {
            Intent sendIntent = new Intent();
            sendIntent.setClassName(QQPN, JUMP_ACTIVITY);
            shareComment(sendIntent, data, callback, context);
        } else {
            callback.fail(encapsulationErrorMess("您还没有安装QQ" + "$" + NOT_INSTALL_APP));
        }
    }

    public void weibo(Map data, Callback callback, Context context) {
        if (data == null) {
            callback.fail(encapsulationErrorMess("分享参数错误，分享微博没有数据" + "$" + INVALID_ARGUMENT));
            return;
        }

        String WPN = "com.sina.weibo";
        String EDIT_ACTIVITY = "com.sina.weibo.EditActivity";

        boolean isInstall = AppInstallHelper.isInstalled(context, WPN, EDIT_ACTIVITY);

        if (isInstall) {
            Intent sendIntent = new Intent();
            sendIntent.setPackage(WPN);
            shareComment(sendIntent, data, callback, context);
        } else {
            callback.fail(encapsulationErrorMess("您还没有安装weibo" + "$" + NOT_INSTALL_APP));
        }
    }

    /**
     * data is not read here; the message body comes only from content, and a null content opens an
     * empty message.
     */
    public void sms(Map<String, String> data, Callback callback, Context context, StringBuffer content) {
        Uri smsUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsUri);
        if (content != null) {
            sendIntent.putExtra("sms_body", content.toString());
        }

        sendIntent.setType("vnd.android-dir/mms-sms");
        // Success is reported as soon as the activity starts; any exception from startActivity
        // becomes FAIL_SHARE.
        try {
            context.startActivity(sendIntent);


            callback.success(new HashMap<String, String>());
        } catch (Exception e) {
            callback.fail(encapsulationErrorMess("短信分享失败，没有找到短信软件" + "$" + FAIL_SHARE));
        }

    }

    /**
     * data must not be null, since containsKey is called on it unguarded; a missing title or desc
     * simply leaves that extra out.
     */
    public void email(Map<String, String> data, Callback callback, Context context) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        if (data.containsKey("title")) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, data.get("title"));
        }

        if (data.containsKey("desc")) {
            emailIntent.putExtra(Intent.EXTRA_TEXT, data.get("desc"));
        }
        try {
            // The chooser wraps the intent, so success here means only that the chooser started.
            context.startActivity(Intent.createChooser(emailIntent, "请选择邮件发送内容"));
            callback.success(new HashMap<String, String>());
        } catch (Exception exception) {
            callback.fail(encapsulationErrorMess("邮件分享失败，没有找到邮件软件" + "$" + FAIL_SHARE));
        }

    }


    /**
     * Shared by qqMessage and weibo, which have already set the target on sendIntent; this method
     * adds type, action and extras. The text extra is set only when both desc and link are
     * present.
     */
    private void shareComment(Intent sendIntent, Map<String, String> data, Callback callback, Context context) {
        sendIntent.setType("text/*");
        sendIntent.setAction(Intent.ACTION_SEND);
        if (data.containsKey("title")) {
            sendIntent.putExtra(Intent.EXTRA_TITLE, data.get("title"));
        }
        if (data.containsKey("desc") && data.containsKey("link")) {
            // The text joins desc and link. For example, desc "A" and link "L" give "A ,L".
            sendIntent.putExtra(Intent.EXTRA_TEXT, data.get("desc") + " ," + data.get("link"));
        }
        // Not wrapped in a try, so an exception from startActivity propagates to the caller and
        // neither callback runs.
        context.startActivity(Intent.createChooser(sendIntent, "分享"));

        callback.success(new HashMap<String, String>());
    }


    /**
     * Failure maps carry "desc" and "code"; every success path in this class passes an empty map.
     */
    public interface Callback {
        void fail(Map<String, String> map);

        void success(Map<String, String> map);

    }

    /**
     * Splits a "desc$code" message into a map with "desc" and "code" entries.
     */
    private Map<String, String> encapsulationErrorMess(String string) {
        // For "X$-101", index is 1, so desc becomes "X" and code "-101". An empty or null string
        // returns null instead of a map.
        Map<String, String> map = null;
        if (!TextUtils.isEmpty(string)) {
            int index = string.indexOf("$");
            map  = new HashMap<String, String>();
            map.put("desc", string.substring(0, index));
            map.put("code", string.substring(index + 1));

        }
        return map;
    }

    /**
     * SUCCESS_SHARE goes to success and CANCEL_SHARE goes to fail with code "-301". Both clear the
     * pending callback, so a repeated result does nothing. Any other code leaves the callback
     * pending.
     */
    protected void getWeChatErrCode(int weChatErrCode){
        switch (weChatErrCode){
            case SUCCESS_SHARE:
                if(wechatCallback != null){
                    wechatCallback.success(encapsulationErrorMess(""));
                }

                wechatCallback = null;

                break;
            case CANCEL_SHARE:
                if(wechatCallback != null){
                    wechatCallback.fail(encapsulationErrorMess("微信分享取消"+"$"+weChatErrCode));
                }
                wechatCallback = null;
                break;
        }


    }


}
