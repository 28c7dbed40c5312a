/*
 * Shows the service package and monitoring point passed in by the caller. On submit, it asks the
 * server to create an order for that pair. A successful reply passes the new order's id, number,
 * service name and price to PayActivity, marked as a fresh order. This screen then closes, so back
 * from payment does not return here.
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
import com.galsalor.emergency.model.MonitorItem;
import com.galsalor.emergency.model.OrderInfo;
import com.galsalor.emergency.model.ServiceInfo;
import com.galsalor.emergency.model.resp.DataResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 确认订单：为监控点购买增值服务套餐，提交后生成待支付订单并进入支付
 */
public class OrderActivity extends BaseActivity {
    private AppCompatImageView ivBack;
    private AppCompatTextView tvServiceName;
    private AppCompatTextView tvServicePrice;
    private AppCompatTextView tvMonitorName;
    private AppCompatButton btSubmit;
    /**
     * Both come from Serializable extras and are used without null checks in processLogic and
     * submit, so the caller must supply service_info and monitor_item.
     */
    private ServiceInfo serviceInfo;
    private MonitorItem monitorItem;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_order;
    }

    @Override
    protected void getExtraParams() {
        serviceInfo = (ServiceInfo) getIntent().getSerializableExtra("service_info");
        monitorItem = (MonitorItem) getIntent().getSerializableExtra("monitor_item");
    }

    @Override
    protected void initUIComponent() {
        ivBack = findView(R.id.ivBack);
        tvServiceName = findView(R.id.tvServiceName);
        tvServicePrice = findView(R.id.tvServicePrice);
        tvMonitorName = findView(R.id.tvMonitorName);
        btSubmit = findView(R.id.btSubmit);
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(v -> finish());
        btSubmit.setOnClickListener(v -> submit());
    }

    @Override
    protected void processLogic() {
        tvServiceName.setText(serviceInfo.getServiceName());
        // Price and term are joined as ￥price/term; for example, price 30 and term month give
        // ￥30/month.
        tvServicePrice.setText(String.format("￥%s/%s", serviceInfo.getServicePrice(), serviceInfo.getServiceTerm()));
        tvMonitorName.setText(monitorItem.getName());
    }

    private void submit() {
        showLoading("正在提交...", true);
        SettingRetrofitInstance.getRetrofitInstance().create(MainRestService.class)
                .createOrder(App.getInstance().getAccessToken(), serviceInfo.getServiceId(), monitorItem.getId())
                .enqueue(new Callback<DataResponse<OrderInfo>>() {
                    @Override
                    public void onResponse(Call<DataResponse<OrderInfo>> call, Response<DataResponse<OrderInfo>> response) {
                        dismissLoading();
                        DataResponse<OrderInfo> body = response.body();
                        if (body == null) {
                            return;
                        }
                        // A non-200 code shows the server's message and keeps this screen open for
                        // another attempt. A null body only closes the dialog.
                        if (body.getCode() != 200) {
                            showToast(body.getMsg());
                            return;
                        }
                        OrderInfo order = body.getData();
                        Intent intent = new Intent(OrderActivity.this, PayActivity.class);
                        // false tells PayActivity to open the order detail after a successful
                        // payment instead of just closing.
                        intent.putExtra("from_order_detail", false);
                        intent.putExtra("order_ID", order.getOrderid());
                        intent.putExtra("order_number", order.getOrdernumber());
                        intent.putExtra("service_name", order.getServicename());
                        intent.putExtra("order_amount", order.getOrderprice());
                        startActivity(intent);
                        // Finishing removes this form from the back stack once it has produced an
                        // order.
                        finish();
                    }

                    @Override
                    public void onFailure(Call<DataResponse<OrderInfo>> call, Throwable t) {
                        dismissLoading();
                        showToast("提交失败");
                    }
                });
    }
}
