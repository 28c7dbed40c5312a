/*
 * Account-setting endpoints that fetch user info, upload a new avatar, and unbind WeChat, each
 * identified by the session access token.
 */
package com.galsalor.emergency;

import com.galsalor.emergency.model.ResultCodeResponse;
import com.galsalor.emergency.model.resp.UserInfoResp;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface SettingRestServiceV2 {

    @FormUrlEncoded
    @POST("user/info")
    Call<UserInfoResp> getUserInfo(@Field("accessToken") String accessToken);

    /**
     * This is a multipart request, so the token must be wrapped as a RequestBody part, and the
     * image is passed as a MultipartBody.Part that carries its own part name and file name.
     */
    @Multipart
    @POST("user/avatar")
    Call<ResultCodeResponse> changeAvatar(@Part("accessToken") RequestBody accessToken, @Part MultipartBody.Part image);

    @FormUrlEncoded
    @POST("user/wechat/unbind")
    Call<ResultCodeResponse> unBindWeChat(@Field("accessToken") String accessToken);
}
