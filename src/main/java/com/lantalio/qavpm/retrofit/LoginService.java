/*
 * Declares three form-encoded login calls: request a verify code for an rtx_id, exchange rtx_id
 * and code for a token, and check a token; each decodes into a LoginResponse.
 */
package com.lantalio.qavpm.retrofit;

import com.lantalio.qavpm.model.response.login.LoginResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface LoginService {

    @FormUrlEncoded
    @POST("api/1.0/verify_code")
    Observable<LoginResponse> sendVerifyCode(@Field("rtx_id") String rtxId);

    @FormUrlEncoded
    @POST("api/1.0/token")
    Observable<LoginResponse> getToken(@Field("rtx_id") String rtxId, @Field("verify_code") String verityCode);

    @FormUrlEncoded
    @POST("api/1.0/token/auth")
    Observable<LoginResponse> verifyToken(@Field("token") String token);
}
