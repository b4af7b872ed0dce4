/*
 * Declares the Retrofit calls for the bind endpoints, each returning an RxJava Observable that
 * emits the decoded response. Every call except uploadImage posts a single @Body object;
 * uploadImage is multipart with three parts. The wire format of these objects depends on the
 * converter factories registered with Retrofit, not on this interface.
 */
package com.lantalio.qavpm.retrofit;

import com.lantalio.qavpm.model.request.BaseRequest;
import com.lantalio.qavpm.model.request.FollowBindRequest;
import com.lantalio.qavpm.model.request.HeatMapRequest;
import com.lantalio.qavpm.model.request.QueryBindInfoRequest;
import com.lantalio.qavpm.model.request.SaveBindInfoRequest;
import com.lantalio.qavpm.model.request.UpdateRequest;
import com.lantalio.qavpm.model.response.BaseResponse;
import com.lantalio.qavpm.model.response.HeatMapResponse;
import com.lantalio.qavpm.model.response.QueryBindInfoResponse;
import com.lantalio.qavpm.model.response.QueryBindSectionResponse;
import com.lantalio.qavpm.model.response.UpdateResponse;
import com.lantalio.qavpm.model.response.UploadImageResponse;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

/**
 * Bind接口
 */
public interface BindService {

    @POST("bind/heatMap")
    Observable<HeatMapResponse> heatMap(@Body HeatMapRequest request);

    @POST("bind/section")
    Observable<QueryBindSectionResponse> queryBindSection(@Body BaseRequest request);

    @POST("bind/info")
    Observable<QueryBindInfoResponse> queryBindInfo(@Body QueryBindInfoRequest request);

    @POST("bind/updateInfo")
    Observable<UpdateResponse> queryUpdateInfo(@Body UpdateRequest request);

    @POST("bind/bind")
    Observable<BaseResponse> saveBindInfo(@Body SaveBindInfoRequest request);

    @POST("bind/follow")
    Observable<BaseResponse> followBind(@Body FollowBindRequest request);

    @POST("bind/unFollow")
    Observable<BaseResponse> unFollowBind(@Body FollowBindRequest request);

    @POST("bind/bindPic")
    Observable<BaseResponse> uploadPicBind(@Body SaveBindInfoRequest request);

    @Multipart
    @POST("bind/upload")
    Observable<UploadImageResponse> uploadImage(@Part("c") BaseRequest commonParam, @Part("file\"; filename=\"upload.jpg") RequestBody avatar,
                                                @Part("fileSize") RequestBody fileSize);
}
