/*
 * Passes messages between native code and the JavaScript in a web view. An incoming JSON string
 * either answers an earlier native request, matched by responseId to a stored INativeResponse, or
 * calls a named native handler through PluginManager. Outgoing messages are built by BridgeData
 * and wrapped in an escaped call to the page's bridge function. They are then posted to a Handler
 * and run through loadUrl. Pending requests wait in a map keyed by callback ID until the page
 * answers or destory clears them.
 */
package com.lantalio.qav.webview;

import android.os.Handler;
import android.text.TextUtils;

import com.lantalio.qav.module.logger.Timber;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class Bridge implements IBridge {
    private static final String ID_PREFIX = "native";
    private PluginManager pluginManager = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the Bridge, so that
     * thread must have one; every script load runs on it.
     */
    private Handler handler = new Handler();
    private BridgeData bridgeData = BridgeData.getInstance();
    /**
     * Entries are added in posted runnables and removed in receive, and the synchronized wrapper
     * makes each put and remove atomic.
     */
    private Map<String, INativeResponse> notifys = Collections.synchronizedMap(new HashMap<String, INativeResponse>());

    public Bridge(PluginManager pluginManager){
        this.pluginManager = pluginManager;
    }

    @Override
    public void receive(final IWebView hyView, String json) {
        ContextParam param = new ContextParam();
        try{
            JSONObject jsonObject = new JSONObject(json);
            // optString returns an empty string for a missing key, so a message without responseId
            // takes the handler branch.
            final String responseId = jsonObject.optString("responseId");
            String handlerName = jsonObject.optString("handlerName");
            JSONObject responseData = jsonObject.optJSONObject("responseData");

            if (!TextUtils.isEmpty(responseId)){
                // Removing rather than reading delivers each answer at most once; a duplicate or
                // unknown responseId finds null and is dropped.
                INativeResponse pluginListener = notifys.remove(responseId);

                Timber.i("responseId:" + responseId + ".....plugin=" + pluginListener);

                Timber.i("移除 INativeResponse = "+pluginListener);
                if (pluginListener != null){
                    pluginListener.receive(responseData);
                }
            } else {
                // The page's callbackId is kept in the param so the handler can answer later
                // through response(id, ...).
                param.id = jsonObject.optString("callbackId");
                param.data = jsonObject.optJSONObject("data");
                param.hyView = hyView;
                param.handlerName = handlerName;
                param.bridge = this;

                pluginManager.receiveMessge(param);
                Timber.i("CALLBACK_ID data:" + param.data);
            }

        } catch (Exception e){
            // Malformed JSON or a failing handler is only logged; the page gets no reply.
            e.printStackTrace();
        }
    }

    /**
     * native向浏览发送消息
     * @param hyView 目标webview
     * @param handlerName handler名称
     * @param json 发送的json数据
     */
    @Override
    public void sendTo(final IWebView hyView, final String handlerName, final JSONObject json) {
        // A callback ID is generated but no response is registered, so any answer the page sends
        // for it is dropped in receive.
        String jscode = formatSendMsg(handlerName, getCallbackId(), json);
        evaluateJavascript(jscode, null, hyView, null);
    }

    @Override
    public void response(String id, boolean ret, int code, String msg, JSONObject data, IWebView hyView) {
        JSONObject result;
        if (ret) {
            result = bridgeData.responseSuccess(id, data);
        } else {
            result = bridgeData.responseFail(id, code, msg, data);
        }
        // Replies to a page request by its callback ID; nothing is registered, since no further
        // answer is expected.
        evaluateJavascript(getInvokeJsString(result.toString()), null, hyView, null);
    }

    @Override
    public void requestTo(String handlerName, final IWebView hyView, final INativeResponse response, JSONObject data) {
        String callbackId = getCallbackId();
        String jscode = formatSendMsg(handlerName, callbackId, data);
        evaluateJavascript(jscode, callbackId, hyView, response);
    }

    @Override
    public void sendTo(final IWebView hyView, String handlerName, final JSONObject data, String javascriptCode) {
        String jscode = formatSendMsg(handlerName, getCallbackId(), data);
        // Extra script is appended after the bridge call and runs in the same anonymous function.
        if (!TextUtils.isEmpty(javascriptCode))
            jscode = jscode + javascriptCode;
        evaluateJavascript(jscode, null, hyView, null);
    }

    @Override
    public void requestTo(String handlerName, final IWebView hyView, final INativeResponse response, JSONObject data, String javascriptCode) {
        String callbackId = getCallbackId();
        String jscode = formatSendMsg(handlerName, callbackId, data);
        if (!TextUtils.isEmpty(javascriptCode))
            jscode = jscode + javascriptCode;
        evaluateJavascript(jscode, callbackId, hyView, response);
    }

    private String getCallbackId(){
        // Each ID is the prefix followed by a 36-character random UUID string, so IDs from
        // separate requests do not repeat in practice.
        return ID_PREFIX + UUID.randomUUID().toString();
    }

    private String formatSendMsg(String handlerName, String callbackId, JSONObject data){
        JSONObject invokeJs = bridgeData.requestJson(handlerName, callbackId, data);
        // A null request object becomes an empty string, giving the call _android2js('').
        String result = json2String(invokeJs);
        return getInvokeJsString(result);
    }

    private void evaluateJavascript(final String javascriptCode, final String callbackId, final IWebView hyView, final INativeResponse response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The response is started and stored before the script loads, so an answer
                // triggered by the script can find it. With a null web view it stays stored with
                // no script run, until destory.
                if (response != null){
                    response.start();
                    Timber.i("callbackId:"+callbackId+"..res="+response);
                    notifys.put(callbackId, response);
                }

                if (hyView != null){
                    Timber.i("添加 INativeResponse = "+response+"; callbackId"+callbackId);

                    try {
                        // Wrapping the code in void function(){...}() runs it as one statement
                        // without the URL load navigating to a result value; load errors are only
                        // logged.
                        hyView.loadUrl("javascript:void function(){" + javascriptCode + "}()");
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //json对象转String
    private String json2String(JSONObject json){
        String result = "";
        if (json != null){
            result = json.toString();
        }

        return result;
    }

    //拼装native视图中需要发送的js字符串
    private String getInvokeJsString(String json){
        // The && guards make the call do nothing if the page has not defined the bridge object.
        // For example, {"a":1} becomes
        // window.QAVWebViewJsBridge&&...&&QAVWebViewJsBridge._android2js('{"a":1}');
        return "window.QAVWebViewJsBridge&&QAVWebViewJsBridge._android2js&&QAVWebViewJsBridge._android2js" + String.format("('%s')", doubleEscapeString(json)) + ";";
    }

    //对二次转义的字符进行转义
    private String doubleEscapeString(String javascript) {
        // Escapes characters that would break a single-quoted JavaScript literal, one character at
        // a time. For example, it's becomes it\'s, and a newline becomes the two characters \n.
        // Double quotes are left alone because the literal is single-quoted.
        if (!TextUtils.isEmpty(javascript)){
            int length = javascript.length();
            StringBuilder filtered = new StringBuilder(length * 2);
            for (int i = 0; i < length; i++) {
                char c = javascript.charAt(i);
                switch(c) {
                    case '\\':
                        filtered.append("\\\\");
                        break;
                    case '\'':
                        filtered.append("\\'");
                        break;
                    case '\n':
                        filtered.append("\\n");
                        break;
                    case '\r':
                        filtered.append("\\r");
                        break;
                    case '\f':
                        filtered.append("\\f");
                        break;
                    default:
                        filtered.append(c);
                }
            }
            return filtered.toString();
        } else {
            return javascript;
        }
    }

    @Override
    public void destory(){
        // Clears pending requests; their responses are never told about any later answer.
        notifys.clear();
    }
}
