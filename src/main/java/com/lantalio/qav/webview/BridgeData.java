/*
 * Builds, from one shared instance, the JSON envelopes that native code sends to a page. A request
 * carries a handler name, a callback id and data; a response wraps ret, code, msg and data under a
 * response id. Success responses always carry ret true and code 0 with no message.
 */
package com.lantalio.qav.webview;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native-to-page envelopes, mirroring the page's own: {callbackId, handlerName, data} for a
 * request, {responseId, responseData} for an answer.
 */
public class BridgeData {

    private static final BridgeData instance = new BridgeData();

    public static BridgeData getInstance() {
        return instance;
    }

    public JSONObject requestJson(String handlerName, String callbackId, JSONObject data) {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null callbackId or data
            // leaves that field out.
            json.put("callbackId", callbackId);
            json.put("handlerName", handlerName);
            json.put("data", data);
        } catch (JSONException ignore) {
        }
        return json;
    }

    public JSONObject responseSuccess(String id, JSONObject data) {
        return response(id, true, 0, null, data);
    }

    public JSONObject responseFail(String id, int code, String msg, JSONObject data) {
        return response(id, false, code, msg, data);
    }

    private JSONObject response(String id, boolean ret, int code, String msg, JSONObject data) {
        JSONObject json = new JSONObject();
        try {
            JSONObject responseData = new JSONObject();
            responseData.put("ret", ret);
            responseData.put("code", code);
            // A null msg, as in every success response, leaves msg out of responseData.
            responseData.put("msg", msg);
            responseData.put("data", data);
            json.put("responseId", id);
            json.put("responseData", responseData);
        } catch (JSONException ignore) {
        }
        return json;
    }
}
