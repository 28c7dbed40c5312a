/*
 * Form-encoded POST endpoints for monitors, messages, stores, cameras, value-added services,
 * contracts, attachments and orders. Every method sends the session token as the accessToken field
 * ahead of its own keys; App holds that token after sign-in. Each returns a Call that the caller
 * executes or enqueues. List results are wrapped in DataResponse, while most single-purpose calls
 * parse into their own response classes.
 */
package com.galsalor.emergency;

import com.galsalor.emergency.model.AttachmentDetail;
import com.galsalor.emergency.model.MessageInfo;
import com.galsalor.emergency.model.MonitorItem;
import com.galsalor.emergency.model.OperateResult;
import com.galsalor.emergency.model.OrderInfo;
import com.galsalor.emergency.model.ResultCodeResponse;
import com.galsalor.emergency.model.StoreInfoEntity;
import com.galsalor.emergency.model.resp.AttachmentInfoResponse;
import com.galsalor.emergency.model.resp.CurrentServiceResponse;
import com.galsalor.emergency.model.resp.DataResponse;
import com.galsalor.emergency.model.resp.OrderDetailResponse;
import com.galsalor.emergency.model.resp.ServerInfoResp;
import com.galsalor.emergency.model.resp.ServiceListResponse;
import com.galsalor.emergency.model.resp.StoreCameraInfoResponse;
import com.galsalor.emergency.model.resp.StoreCompactInfoResp;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MainRestService {

    /**
     * Sends only the token, with no paging fields, and parses the body as a DataResponse holding a
     * list of MonitorItem.
     */
    @FormUrlEncoded
    @POST("monitor/list")
    Call<DataResponse<List<MonitorItem>>> getMonitorList(@Field("accessToken") String accessToken);

    /**
     * @param type        0 全部，1 报警，2 操作，3 系统
     * @param storeId     只看该门店时的门店ID，否则为空
     * @param storeIds    筛选的门店ID，逗号分隔，可为空
     * @param beginTime   开始时间 yyyy-MM-dd HH:mm，可为空
     * @param endTime     结束时间 yyyy-MM-dd HH:mm，可为空
     */
    @FormUrlEncoded
    @POST("message/list")
    Call<DataResponse<List<MessageInfo>>> getMessageList(@Field("accessToken") String accessToken, @Field("type") int type,
                                                         @Field("storeId") String storeId, @Field("storeIds") String storeIds,
                                                         @Field("beginTime") String beginTime, @Field("endTime") String endTime,
                                                         @Field("page") int page, @Field("pageSize") int pageSize);

    /**
     * Returns the store list in the same DataResponse wrapper, again without paging fields.
     */
    @FormUrlEncoded
    @POST("store/list")
    Call<DataResponse<List<StoreInfoEntity>>> getStoreList(@Field("accessToken") String accessToken);

    /**
     * Unlike the string storeId of the message call, storeId here is an int, so there is no way to
     * send an empty store ID.
     */
    @FormUrlEncoded
    @POST("store/detail")
    Call<DataResponse<StoreInfoEntity>> getStoreDetail(@Field("accessToken") String accessToken, @Field("storeId") int storeId);

    /**
     * Returns camera info for one store in a dedicated response class rather than DataResponse.
     */
    @FormUrlEncoded
    @POST("store/cameras")
    Call<StoreCameraInfoResponse> getCameraInfos(@Field("accessToken") String accessToken, @Field("storeId") int storeId);

    /**
     * @param instruction 1 布防，0 撤防，2 留守
     */
    @FormUrlEncoded
    @POST("monitor/instruction")
    Call<OperateResult> sendInstruction(@Field("accessToken") String accessToken, @Field("monitorId") String monitorId,
                                        @Field("instruction") int instruction, @Field("source") int source);

    /**
     * monitorId is a String here but an int in createOrder; both are sent as form text.
     */
    @FormUrlEncoded
    @POST("service/list")
    Call<ServiceListResponse> getServiceList(@Field("accessToken") String accessToken, @Field("monitorId") String monitorId);

    /**
     * Looks up the current service by store ID; getCurrentServiceInfo looks up service details by
     * order ID instead.
     */
    @FormUrlEncoded
    @POST("service/current")
    Call<CurrentServiceResponse> getCurrentService(@Field("accessToken") String accessToken, @Field("storeId") int storeId);

    /**
     * Despite the method name, this posts to service/order and is keyed by an int order ID.
     */
    @FormUrlEncoded
    @POST("service/order")
    Call<ServerInfoResp> getCurrentServiceInfo(@Field("accessToken") String accessToken, @Field("orderId") int orderId);

    /**
     * Returns contract info for a store; getAttachmentInfos is keyed by a terminal ID, not a store
     * ID.
     */
    @FormUrlEncoded
    @POST("store/contract")
    Call<StoreCompactInfoResp> currentContractInfo(@Field("accessToken") String accessToken, @Field("storeId") int storeId);

    /**
     * Lists the attachments for one terminal ID. getAttachmentDetail takes an int attachmentId as
     * its own key.
     */
    @FormUrlEncoded
    @POST("attachment/list")
    Call<AttachmentInfoResponse> getAttachmentInfos(@Field("accessToken") String accessToken, @Field("terminalId") int terminalId);

    /**
     * Parses straight into AttachmentDetail rather than into a response wrapper.
     */
    @FormUrlEncoded
    @POST("attachment/detail")
    Call<AttachmentDetail> getAttachmentDetail(@Field("accessToken") String accessToken, @Field("attachmentId") int attachmentId);

    /**
     * Returns order details for an int order ID, the same key type that payOrder uses.
     */
    @FormUrlEncoded
    @POST("order/detail")
    Call<OrderDetailResponse> getOrderDetail(@Field("accessToken") String accessToken, @Field("orderId") int orderId);

    /**
     * 为监控点购买增值服务，生成待支付订单
     */
    @FormUrlEncoded
    @POST("order/create")
    Call<DataResponse<OrderInfo>> createOrder(@Field("accessToken") String accessToken, @Field("serviceId") int serviceId,
                                              @Field("monitorId") int monitorId);

    /**
     * 向支付服务请求支付订单；code 200 为已支付
     */
    @FormUrlEncoded
    @POST("order/pay")
    Call<ResultCodeResponse> payOrder(@Field("accessToken") String accessToken, @Field("orderId") int orderId);
}
