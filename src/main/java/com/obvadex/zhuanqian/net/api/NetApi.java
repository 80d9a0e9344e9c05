/*
 * Declares the Retrofit service for the app's server calls; each method returns a Flowable that
 * sends one request when subscribed and parses the reply into a BaseResponse. Five methods share
 * the same /api endpoint and differ by their source value, and each also sends device_id,
 * device_type, time, sign and v; the presenter in this document computes sign from those same
 * values. Four send form-encoded POST bodies, while check_update puts its fields in the query
 * string and expects a VersionUpdateEvent payload. bxmReportingData sends only an imei and an id,
 * as query parameters, to its own path.
 */
package com.obvadex.zhuanqian.net.api;

import com.obvadex.zhuanqian.event.VersionUpdateEvent;
import com.obvadex.zhuanqian.net.response.BaseResponse;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 描述：网络请求Api
 */
public interface NetApi {
    /**
     * Server root for the calls below. Their paths begin with a slash, which Retrofit resolves
     * from the host root, so any path written after the host here would be replaced rather than
     * prefixed. In this document, the caller of bxmReportingData builds the service with a
     * different base URL and does not use this root.
     */
    String BASE_URL = "https://api.uzhuanqian.com/";

    /**
     * #视频播放成功：
     * 接口参数：source=video_watched device_id=设备id video_id=视频id task_id=任务id uid=用户id
     */
    @FormUrlEncoded
    @POST("/api")
    Flowable<BaseResponse<String>> playCompleted(@Field("source") String source,
                                          @Field("device_id") String device_id,
                                          @Field("device_type") String device_type,
                                          @Field("task_id") String task_id,
                                          @Field("uid") String uid,
                                          @Field("time") String time,
                                          @Field("video_id") String video_id,
                                          @Field("sign") String sign,
                                          @Field("v") String v
    );

    /**
     * #分享得到奖励：
     * 接口参数：source=share_app device_id=设备id channel=分享途径 uid=用户id
     */
    @FormUrlEncoded
    @POST("/api")
    Flowable<BaseResponse<String>> share_app(
            @Field("source") String source,
            @Field("uid") String uid,
            @Field("channel") String channel,
            @Field("device_id") String device_id,
            @Field("device_type") String device_type,
            @Field("time") String time,
            @Field("sign") String sign,
            @Field("v") String v
    );

    /**
     * #开始任务数据接口:
     * <p>
     * 接口参数：source=start_task device_id=设备id task_id=任务id uid=用户id
     */
    @FormUrlEncoded
    @POST("/api")
    Flowable<BaseResponse<String>> startTask(
            @Field("source") String source,
            @Field("device_id") String device_id,
            @Field("device_type") String device_type,
            @Field("task_id") String task_id,
            @Field("uid") String uid,
            @Field("time") String time,
            @Field("sign") String sign,
            @Field("v") String v
    );

    /**
     * #时间任务数据上传:
     * 接口参数：source=time_task device_id=设备id task_id=任务id uid=用户id duration=任务时长
     */
    @FormUrlEncoded
    @POST("/api")
    Flowable<BaseResponse<String>> updateTimer(
            @Field("source") String source,
            @Field("device_id") String device_id,
            @Field("device_type") String device_type,
            @Field("task_id") String task_id,
            @Field("uid") String uid,
            @Field("duration") long duration,
            @Field("time") String time,
            @Field("sign") String sign,
            @Field("v") String v
    );


    /**
     * ＃版本更新
     * <p>
     * 接口参数：source=check_update version=当前版本 device_id=设备id device=设备信息
     */
    @GET("/api")
    Flowable<BaseResponse<VersionUpdateEvent>> check_update(
            @Query("source") String source,
            @Query("version") String version,
            @Query("device_id") String device_id,
            @Query("device_type") String device_type,
            @Query("time") String time,
            @Query("sign") String sign,
            @Query("device") String device,
            @Query("v") String v
    );

    /**
     * 变现猫数据上报
     * @param device_id 设备ID
     * @param appId 变现猫任务ID
     */
    @GET("/dting/monitor/appActivate")
    Flowable<BaseResponse<String>> bxmReportingData(
            @Query("imei") String device_id,
            @Query("bxmId") String appId
    );


}
