/*
 * Supplies Retrofit with Gson-backed converters only for BaseRequest and BaseResponse subtypes,
 * returning null for other types so Retrofit moves on to later factories. Requests get a
 * QAVRequestBodyConverter whose media type comes from the parameter's annotations; responses get a
 * QAVResponseBodyConverter holding two adapters.
 */
package com.lantalio.qavpm.retrofit.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantalio.qavpm.model.request.BaseRequest;
import com.lantalio.qavpm.model.response.BaseResponse;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.http.Part;

/**
 * 接口参数，响应的转换工厂
 */
public class QAVConverterFactory extends Converter.Factory {
    public static QAVConverterFactory create() {
        return create(new Gson());
    }

    private static QAVConverterFactory create(Gson gson) {
        return new QAVConverterFactory(gson);
    }

    private final Gson gson;

    private QAVConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        if (!BaseRequest.class.isAssignableFrom((Class<?>) type)) {
            return null;
        }
        // Exactly one annotation that is @Part, as on uploadImage's "c" part, marks a single
        // multipart section, so text/plain is used; anything else, such as a @Body parameter,
        // becomes a form-encoded body.
        if (parameterAnnotations.length == 1 && Part.class.isAssignableFrom(parameterAnnotations[0].annotationType())) {
            return new QAVRequestBodyConverter<>(gson, QAVRequestBodyConverter.MEDIA_TYPE_PLAIN);
        }
        return new QAVRequestBodyConverter<>(gson, QAVRequestBodyConverter.MEDIA_TYPE_FORM);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (!BaseResponse.class.isAssignableFrom((Class<?>) type)) {
            return null;
        }
        // The BaseResponse adapter is the fallback used when the body does not parse as the
        // declared type.
        return new QAVResponseBodyConverter(gson.<BaseResponse>getAdapter(TypeToken.get(BaseResponse.class)), gson.getAdapter(TypeToken.get(type)));
    }
}
