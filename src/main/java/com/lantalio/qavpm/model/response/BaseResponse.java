/*
 * Envelope for every reply: a status code, a message and the typed data; dump renders it to JSON
 * with a new Gson on each call.
 */
package com.lantalio.qavpm.model.response;

import com.google.gson.Gson;

import java.io.Serializable;

public class BaseResponse<T extends Serializable> implements Serializable {
    private static final long serialVersionUID = -3571269184563904712L;
    public int status;
    public String message;
    public T data;

    public String dump() {
        return new Gson().toJson(this);
    }
}
