/*
 * Base for requests sent to JavaScript. Gson serializes the subclass's fields, and
 * convertJsonObject reparses that text into a JSONObject.
 */
package com.lantalio.qavpm.bridge.module.js;

import com.google.gson.Gson;
import com.lantalio.qavpm.logger.Timber;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsRequestData{

    public JSONObject convertJsonObject() {
        JSONObject requestJson;
        try {
            requestJson = new JSONObject(convertJson());
        } catch (JSONException e) {
            Timber.d("convert to json object failure (%s)",getClass().getSimpleName());
            // Callers receive null on a parse error and must handle it.
            requestJson = null;
        }
        return requestJson;
    }

    public String convertJson() {
        return new Gson().toJson(this);
    }

    public String dump() {
        return new Gson().toJson(this);
    }
}
