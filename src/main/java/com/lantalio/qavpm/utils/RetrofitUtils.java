package com.lantalio.qavpm.utils;

import com.lantalio.qavpm.retrofit.converter.QAVConverterFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {

    /**
     * The QAV envelope converters come first; plain Gson handles the replies that are not a
     * BaseResponse (sign-in). Calls return rx.Observable.
     */
    public static <T> T getServiceUseRx(String baseUrl, Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(QAVConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(service);
    }
}
