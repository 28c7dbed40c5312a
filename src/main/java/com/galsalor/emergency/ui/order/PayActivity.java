/*
 * Pays for one order identified by the extras it is started with. The number, service name and
 * amount are only displayed, while orderId is the value sent to the server. A reply with code 200
 * counts as paid. Anything else, including a missing body or a network failure, shows the same
 * not-completed message and keeps the screen open for another attempt. After success the screen
 * closes, and it first opens the order detail when it was reached from a new order.
 */
package com.galsalor.emergency.ui.order;

import android.content.Intent;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;

import com.galsalor.emergency.App;
import com.galsalor.emergency.MainRestService;
import com.galsalor.emergency.R;
import com.galsalor.emergency.base.BaseActivity;
import com.galsalor.emergency.common.http.SettingRetrofitInstance;
import com.galsalor.emergency.model.ResultCodeResponse;
import com.galsalor.emergency.ui.mine.OrderDetailActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 支付订单：向支付服务请求支付，code 200 为已支付
 */
public class PayActivity extends BaseActivity {
    private AppCompatImageView ivBack;
    private AppCompatTextView tvOrderNumber;
    private AppCompatTextView tvServiceName;
    private AppCompatTextView tvOrderAmount;
    private AppCompatButton btPay;
    /**
     * 从订单详情或订单列表进入时为 true，支付后回到原界面；新下单时为 false，支付后打开订单详情
     */
    private boolean fromOrderDetail;
    private int orderId;
    private String orderNumber;
    private String serviceName;
    private String orderAmount;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_pay;
    }

    @Override
    protected void getExtraParams() {
        Intent intent = getIntent();
        fromOrderDetail = intent.getBooleanExtra("from_order_detail", false);
        // 0 is used when the extra is missing, and the pay request is then sent with 0.
        orderId = intent.getIntExtra("order_ID", 0);
        orderNumber = intent.getStringExtra("order_number");
        serviceName = intent.getStringExtra("service_name");
        orderAmount = intent.getStringExtra("order_amount");
    }

    @Override
    protected void initUIComponent() {
        ivBack = findView(R.id.ivBack);
        tvOrderNumber = findView(R.id.tvOrderNum);
        tvServiceName = findView(R.id.tvServiceName);
        tvOrderAmount = findView(R.id.tvOrderPrice);
        btPay = findView(R.id.btPay);
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(v -> finish());
        btPay.setOnClickListener(v -> pay());
    }

    @Override
    protected void processLogic() {
        tvOrderNumber.setText(orderNumber);
        tvServiceName.setText(serviceName);
        // The amount is shown as received with the currency sign in front; for example, 30.00
        // becomes ￥30.00.
        tvOrderAmount.setText("￥" + orderAmount);
    }

    private void pay() {
        showLoading("正在支付...", true);
        SettingRetrofitInstance.getRetrofitInstance().create(MainRestService.class)
                .payOrder(App.getInstance().getAccessToken(), orderId)
                .enqueue(new Callback<ResultCodeResponse>() {
                    @Override
                    public void onResponse(Call<ResultCodeResponse> call, Response<ResultCodeResponse> response) {
                        dismissLoading();
                        ResultCodeResponse body = response.body();
                        if (body == null || body.getCode() != 200) {
                            showToast("支付未完成");
                            return;
                        }
                        showToast("支付成功");
                        // Only the new-order path opens the detail screen, keyed by the same
                        // orderId that was just paid.
                        if (!fromOrderDetail) {
                            Intent intent = new Intent(PayActivity.this, OrderDetailActivity.class);
                            intent.putExtra(OrderDetailActivity.ORDER_ID, orderId);
                            startActivity(intent);
                        }
                        // Finishing happens on every successful payment, whichever way the screen
                        // was reached.
                        finish();
                    }

                    @Override
                    public void onFailure(Call<ResultCodeResponse> call, Throwable t) {
                        dismissLoading();
                        showToast("支付未完成");
                    }
                });
    }
}
