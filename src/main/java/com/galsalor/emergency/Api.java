/*
 * Declares Retrofit endpoints that are looked up by user ID or account name. Each method returns
 * an unexecuted Call that the caller must execute or enqueue, and all query values are passed as
 * strings.
 */
package com.galsalor.emergency;

import com.galsalor.emergency.model.resp.MyOrdersResponse;
import com.galsalor.emergency.model.resp.UserInfoResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 按用户ID/帐号访问的接口
 */
public interface Api {

    /**
     * Sends the user ID as a query parameter on a GET request and parses the body into
     * UserInfoResp.
     */
    @GET("api/user")
    Call<UserInfoResp> getUserInfo(@Query("userId") String userId);

    /**
     * @param filter "search"：关键字，可为空
     */
    @POST("api/orders")
    Call<MyOrdersResponse> getOrders(@Query("userName") String userName, @Query("orderStatus") String orderStatus,
                                     @Query("pageSize") String pageSize, @Query("page") String page,
                                     @Body Map<String, String> filter);
}
