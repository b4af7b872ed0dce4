/*
 * Parses a JSON reply into the concrete subclass with Gson. On error it falls back to an empty
 * instance flagged ret=false. The result then goes to an optional interceptor.
 */
package com.lantalio.qavpm.bridge.module.js;

import com.google.gson.Gson;
import com.lantalio.qavpm.bridge.module.BridgeData;
import com.lantalio.qavpm.logger.Timber;

import java.lang.reflect.Constructor;

/**
 * JsBridgeData parse Json to Class
 */
public abstract class JsBridgeData<T extends JsBridgeData> extends BridgeData {

    /**
     * After a successful parse ret holds whatever the JSON sent, and stays false when the key is
     * absent.
     */
    public boolean ret;//if parse failure ret is false


    public T parse(String responseJson,ParseInterceptor<T> interceptor) {
        T response;
        try {
            Timber.d("parse data (%s) to class (%s)", responseJson, getClass().getSimpleName());
            // getClass() targets the runtime subclass, such as JsDataXPath, so the receiver serves
            // only as a type token.
            response = (T) new Gson().fromJson(responseJson, getClass());
        } catch (Throwable e) {
            Timber.e(e, "parse jsbridge data error");
            // This needs a public no-arg constructor. Without one it yields null, and both the
            // interceptor and the caller get null.
            response = newJsBridgeData();
            if (response != null) {
                response.ret = false;
            }
        }
        if (interceptor != null) {
            interceptor.parseComplete(response);
        }
        return response;
    }

    public T parse(String responseJson) {
       return parse(responseJson, null);
    }


    protected T newJsBridgeData() {
        T dataClass;
        try {
            Class<T> clazz = (Class<T>) getClass();
            Constructor<T> constructor = clazz.getConstructor();
            dataClass = constructor.newInstance();
        } catch (Throwable e) {
            Timber.e(e, "newInstance error");
            dataClass = null;
        }
        return dataClass;
    }


    public interface ParseInterceptor<T>{
        void parseComplete(T data);
    }

}
