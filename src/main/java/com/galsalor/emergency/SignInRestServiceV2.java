/*
 * Sign-in and sign-out endpoints. login sends the login name and a hashed token instead of the
 * password, along with the timestamp used to build that token, a device uuid and a registration
 * ID. logout ends a session for a given access token and device ID.
 */
package com.galsalor.emergency;

import com.galsalor.emergency.model.ResultCodeResponse;
import com.galsalor.emergency.model.resp.SignInResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SignInRestServiceV2 {

    /**
     * @param token     MD5(loginName + MD5(password) + timestamp)
     * @param type      客户端类型，2 为 Android
     */
    @FormUrlEncoded
    @POST("user/login")
    Call<SignInResponse> login(@Field("loginName") String loginName, @Field("token") String token,
                               @Field("uuid") String uuid, @Field("type") int type,
                               @Field("timestamp") String timestamp, @Field("registrationId") String registrationId);

    /**
     * Takes a deviceId alongside the token and returns only a result code.
     */
    @FormUrlEncoded
    @POST("user/logout")
    Call<ResultCodeResponse> logout(@Field("accessToken") String accessToken, @Field("deviceId") String deviceId);
}
