/*
 * Form-encoded POST endpoints for the account screens: company info, nickname and password
 * changes, phone verification codes, and order listing and search. Each call sends the session
 * accessToken. The two order calls also send page and pageSize, and their FieldMap entries become
 * extra form fields, one per map entry. Retrofit rejects a null key or value in that map.
 * sendVerificationCode and checkVerificationCode take the same phone number, and the second call
 * adds the received code.
 */
package com.galsalor.emergency;

import com.galsalor.emergency.model.ResultCodeResponse;
import com.galsalor.emergency.model.resp.CompanyInfoResp;
import com.galsalor.emergency.model.resp.MyOrdersResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MineRestService {

    /**
     * Sends only the token and parses the company info into CompanyInfoResp.
     */
    @FormUrlEncoded
    @POST("company/about")
    Call<CompanyInfoResp> getAboutInfo(@Field("accessToken") String accessToken);

    /**
     * Sends the new nickname as a single form field; the result carries only a code.
     */
    @FormUrlEncoded
    @POST("user/nickname")
    Call<ResultCodeResponse> modifyNickName(@Field("accessToken") String accessToken, @Field("nickName") String nickName);

    @FormUrlEncoded
    @POST("user/password")
    Call<ResultCodeResponse> changePassword(@Field("accessToken") String accessToken, @Field("password") String password);

    /**
     * 向手机号发送修改密码的验证码
     */
    @FormUrlEncoded
    @POST("user/code/send")
    Call<ResultCodeResponse> sendVerificationCode(@Field("accessToken") String accessToken, @Field("phone") String phone);

    /**
     * Checks the code against the phone number; the result is a ResultCodeResponse like the other
     * account calls.
     */
    @FormUrlEncoded
    @POST("user/code/check")
    Call<ResultCodeResponse> checkVerificationCode(@Field("accessToken") String accessToken, @Field("phone") String phone,
                                                  @Field("code") String code);

    /**
     * @param filter "OrderType"：-1 全部，0 待支付，1 已支付
     */
    @FormUrlEncoded
    @POST("order/list")
    Call<MyOrdersResponse> getOrderList(@Field("accessToken") String accessToken, @Field("page") int page,
                                        @Field("pageSize") int pageSize, @FieldMap Map<String, Integer> filter);

    /**
     * @param filter "OrderType" 及关键字 "Content"
     */
    @FormUrlEncoded
    @POST("order/search")
    Call<MyOrdersResponse> searchOrderList(@Field("accessToken") String accessToken, @Field("page") int page,
                                           @Field("pageSize") int pageSize, @FieldMap Map<String, Object> filter);
}
