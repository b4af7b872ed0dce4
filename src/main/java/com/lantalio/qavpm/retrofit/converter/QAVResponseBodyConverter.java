/*
 * Decodes a response body into the declared BaseResponse subtype and passes it on only when status
 * is 0. Any other status, or a body that cannot be parsed as that type, becomes a QAVException
 * carrying the status and message. Statuses 1001 and 1002 also clear and save the stored token
 * before the exception is thrown.
 */
package com.lantalio.qavpm.retrofit.converter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.lantalio.qavpm.core.QAVRuntime;
import com.lantalio.qavpm.exception.QAVException;
import com.lantalio.qavpm.model.response.BaseResponse;

import java.io.IOException;
import java.io.Serializable;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 响应体转换器
 */
final class QAVResponseBodyConverter<T extends BaseResponse<? extends Serializable>> implements Converter<ResponseBody, T> {
    private final TypeAdapter<T> adapter;
    private final TypeAdapter<BaseResponse> baseAdapter;

    QAVResponseBodyConverter(TypeAdapter<BaseResponse> baseAdapter, TypeAdapter<T> adapter) {
        this.adapter = adapter;
        this.baseAdapter = baseAdapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // The body can be read only once, so it is kept as a string for the second parse in the
        // catch block.
        String json = value.string();
        try {
            T response = adapter.fromJson(json);
            if (response.status == 0) { //请求成功
                return response;
            }
            resetLoginStateIfNeed(response.status);
            throw new QAVException(String.format("errCode: %s, msg: %s", response.status, response.message));
        } catch (JsonSyntaxException e) { //解析失败时按基础响应读取错误码
            // If this parse also fails, its exception propagates instead of a QAVException.
            BaseResponse response = baseAdapter.fromJson(json);
            resetLoginStateIfNeed(response.status);
            throw new QAVException(String.format("errCode: %s, msg: %s", response.status, response.message));
        }
    }

    private void resetLoginStateIfNeed(int code) {
        switch (code) {
            case 1001:
            case 1002:
                //清除 token
                QAVRuntime.getInstance().setToken("");
                QAVRuntime.getInstance().saveLocalConf();
                break;
        }
    }
}
