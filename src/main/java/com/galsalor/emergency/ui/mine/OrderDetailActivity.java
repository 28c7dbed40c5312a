/*
 * Shows a single order fetched by its id and lets an unpaid order go on to payment. getExtraParams
 * reads the order id and data type from the starting intent. onResume calls loadData every time,
 * so the screen is reloaded whenever it comes back into view, such as on return from PayActivity.
 * A successful response is kept in detailResp and drawn by dealData, where the order state picks
 * the status text and whether the pay button shows; the pay button then sends that stored order's
 * number, service name and price to PayActivity.
 */
package com.galsalor.emergency.ui.mine;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.galsalor.emergency.App;
import com.galsalor.emergency.MainRestService;
import com.galsalor.emergency.R;
import com.galsalor.emergency.base.BaseActivity;
import com.galsalor.emergency.common.http.SettingRetrofitInstance;
import com.galsalor.emergency.model.OrderDetail;
import com.galsalor.emergency.model.resp.OrderDetailResp;
import com.galsalor.emergency.model.resp.OrderDetailResponse;
import com.galsalor.emergency.ui.order.PayActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDetailActivity extends BaseActivity {

    public static final String TAG = "OrderDetailActivity";

    /**
     * Intent extra key for the int order id; when the extra is missing, 0 is used.
     */
    public static final String ORDER_ID = "ORDERID";

    /**
     * Intent extra key whose value is meant to be one of the DATA_TYPE_ constants below.
     */
    public static final String DATA_TYPE = "data_type";
    /**
     * 已完成
     */
    public static final String DATA_TYPE_PAID = "data_type_paid";
    public static final String DATA_TYPE_PAID_COMPACT = "data_type_paid_compact";
    /**
     * 待支付
     */
    public static final String DATA_TYPE_WAIT_PAY = "data_type_wait_pay";
    /**
     * 已取消
     */
    public static final String DATA_TYPE_CANCEL_PAY = "data_type_cancel_pay";

    private AppCompatImageView ivBack;
    private AppCompatTextView tvStoreName;
    private AppCompatTextView tvOrderStatus;
    private View flServiceNameLayout;
    private AppCompatTextView tvServiceName;
    private AppCompatTextView tvServiceType;
    private AppCompatTextView tvServiceDesc;
    private AppCompatTextView tvServiceMoney;
    private AppCompatTextView tvServiceTime;
    private AppCompatTextView tvOrderNum;
    private AppCompatTextView tvPayType;
    private AppCompatTextView tvPayNum;
    private AppCompatTextView tvPayTime;
    private AppCompatTextView tvCloseTime;
    private LinearLayout llCloseTime;
    private AppCompatTextView tvCreateTime;
    private AppCompatButton btPay;
    private String dataType;
    /**
     * Null until a load succeeds; the pay button does nothing while it is null.
     */
    private OrderDetailResp detailResp;
    /**
     * Sent with the access token in each detail request and passed on to PayActivity.
     */
    private int orderId;

    @Override
    protected void getExtraParams() {
        Intent intent = getIntent();
        if (intent != null) {
            orderId = intent.getIntExtra(ORDER_ID, 0);
            dataType = intent.getStringExtra(DATA_TYPE);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void initUIComponent() {
        ivBack = findView(R.id.ivBack);
        flServiceNameLayout = findView(R.id.service_image_view);
        tvStoreName = findView(R.id.tvStoreName);
        tvOrderStatus = findView(R.id.tvOrderStatus);
        tvServiceName = findView(R.id.tvServiceName);
        tvServiceType = findView(R.id.tvServiceType);
        tvServiceMoney = findView(R.id.tvServiceMoney);
        tvServiceDesc = findView(R.id.tvServiceDesc);
        tvServiceTime = findView(R.id.tvServiceTime);
        tvOrderNum = findView(R.id.tvOrderNum);
        tvPayType = findView(R.id.tvPayType);
        tvPayNum = findView(R.id.tvPayNum);
        tvCreateTime = findView(R.id.tvCreateTime);
        tvPayTime = findView(R.id.tvPayTime);
        tvCloseTime = findView(R.id.tvCloseTime);
        llCloseTime = findView(R.id.llCloseTime);
        btPay = findView(R.id.btPay);
    }

    @Override
    protected int getStatusBarColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    protected void processLogic() {
        statusBarLightMode(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in processLogic repeats the request on every resume, so a
        // payment made elsewhere shows when the user returns.
        loadData();
    }

    private void loadData() {
        showLoading("数据加载中...", true);
        String accessToken = App.getInstance().getAccessToken();
        SettingRetrofitInstance.getRetrofitInstance().create(MainRestService.class).
                getOrderDetail(accessToken, orderId).enqueue(new Callback<OrderDetailResponse>() {
            @Override
            public void onResponse(Call<OrderDetailResponse> call, Response<OrderDetailResponse> response) {
                dismissLoading();
                OrderDetailResponse body = response.body();
                // A null body or a non-200 code leaves whatever was shown before; the loading view
                // is dismissed in both callbacks either way.
                if (body != null && body.getCode() == 200) {
                    OrderDetail orderDetail = body.getOrderDetail();
                    detailResp = orderDetail;
                    dealData(orderDetail);
                }
            }

            @Override
            public void onFailure(Call<OrderDetailResponse> call, Throwable t) {
                dismissLoading();
            }
        });
    }

    /**
     * Order state 0 is shown as awaiting payment with the pay button, 1 as a completed trade, and
     * any other value as closed. The service tag checks both name parts in turn, so a name
     * containing both gets the second icon. The price reads, for example, "￥98/年" for a price of
     * 98.
     */
    private void dealData(OrderDetail detail) {
        tvStoreName.setText(detail.getTerminalname());
        int orderState = detail.getOrderstate();
        if (orderState == 0) {
            tvOrderStatus.setText("待支付");
            btPay.setVisibility(View.VISIBLE);
        } else if (1 == orderState) {
            tvOrderStatus.setText("交易成功");
            btPay.setVisibility(View.GONE);
        } else {
            tvOrderStatus.setText("交易关闭");
            btPay.setVisibility(View.GONE);
        }
        String serviceName = detail.getServicename();
        tvServiceName.setText(serviceName);
        if (!TextUtils.isEmpty(serviceName)) {
            if (serviceName.contains("综合")) {
                tvServiceType.setBackgroundResource(R.mipmap.android_xd_option_icon);
            }
            if (serviceName.contains("基础")) {
                tvServiceType.setBackgroundResource(R.mipmap.android_xd_standard_icon);
            }
        }
        tvServiceDesc.setText(detail.getServiceintroduce());
        tvServiceMoney.setText("￥" + detail.getOrderprice() + "/年");
        String serviceStartTime = detail.getServicestartdate();
        if (!TextUtils.isEmpty(serviceStartTime)) {
            // Only set when a start date exists; the end date is added as given, even if empty.
            String serviceTime = "服务时间：" + serviceStartTime + " 至 " + detail.getServiceenddate();
            tvServiceTime.setText(serviceTime);
        }
        tvOrderNum.setText(detail.getOrdernumber());
        // Payment fields are filled for every state except 2, and each only when its value is
        // non-empty, so the layout's own text stays otherwise.
        if (orderState != 2) {
            if (!TextUtils.isEmpty(detail.getPayway())) {
                tvPayType.setText(detail.getPayway());
            }
            if (!TextUtils.isEmpty(detail.getTradenumber())) {
                tvPayNum.setText(detail.getTradenumber());
            }
            if (!TextUtils.isEmpty(detail.getPaytime())) {
                tvPayTime.setText(detail.getPaytime());
            }
            tvCloseTime.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(detail.getCreattime())) {
            tvCreateTime.setText(detail.getCreattime());
        }
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(v -> finish());
        // Passes from_order_detail as true together with the order id and the stored order's
        // number, service name and price.
        btPay.setOnClickListener(v -> {
            if (detailResp == null) return;
            Intent intent = new Intent(this, PayActivity.class);
            intent.putExtra("from_order_detail", true);
            intent.putExtra("order_ID", orderId);
            intent.putExtra("order_number", detailResp.getOrderNum());
            intent.putExtra("service_name", detailResp.getServiceName());
            intent.putExtra("order_amount", detailResp.getOrderPrice());
            startActivity(intent);
        });
    }
}
