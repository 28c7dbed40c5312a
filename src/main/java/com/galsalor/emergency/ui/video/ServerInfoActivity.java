/*
 * Shows the details of one service order. getExtraParams reads the order ID from the intent, and
 * processLogic requests the current service info for it with the user's access token. The callback
 * copies each field of the returned data into its text view. Unlike the contract screen, every
 * field is written without a check whenever data exists.
 */
package com.galsalor.emergency.ui.video;

import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;

import com.galsalor.emergency.App;
import com.galsalor.emergency.MainRestService;
import com.galsalor.emergency.R;
import com.galsalor.emergency.base.BaseActivity;
import com.galsalor.emergency.common.http.RetrofitUtil;
import com.galsalor.emergency.model.resp.ServerInfoResp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServerInfoActivity extends BaseActivity {

    private AppCompatImageView ivBack;
    /**
     * Order ID sent with the request; 0 when the intent has no orderId extra.
     */
    private int orderNo;
    private int storeID;
    private AppCompatTextView tvBegTime;
    private AppCompatTextView tvEndTime;
    private AppCompatTextView tvOrderNum;
    private AppCompatTextView tvPayAccount;
    private AppCompatTextView tvPayTime;
    private AppCompatTextView tvPayType;
    private AppCompatTextView tvPrice;
    private AppCompatTextView tvServerName;
    private AppCompatTextView tvStoreName;
    private AppCompatTextView tvPayId;
    private AppCompatTextView tvServiceContent;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_server_info;
    }

    @Override
    protected void initUIComponent() {
        ivBack = findView(R.id.ivBack);
        tvServerName = findView(R.id.tv_server_name);
        tvStoreName = findView(R.id.tv_store_name);
        tvBegTime = findView(R.id.tv_beg_time);
        tvEndTime = findView(R.id.tv_end_time);
        tvOrderNum = findView(R.id.tv_order_num);
        tvPayType = findView(R.id.tv_pay_type);
        tvPayId = findViewById(R.id.tv_pay_id);
        tvPayTime = findView(R.id.tv_pay_time);
        tvPrice = findView(R.id.tv_price);
        tvPayAccount = findView(R.id.tv_pay_account);
        // The service content is shown in the view with id tv_phone1.
        tvServiceContent = findView(R.id.tv_phone1);
    }

    @Override
    protected void processLogic() {
        statusBarLightMode(this);
        // Both callbacks dismiss this dialog, so it closes on success and on failure.
        showLoading("数据加载中", true);
        String token = App.getInstance().getAccessToken();
        RetrofitUtil.getInstance()
                .create(MainRestService.class)
                .getCurrentServiceInfo(token, orderNo)
                .enqueue(new Callback<ServerInfoResp>() {
                    @Override
                    public void onResponse(Call<ServerInfoResp> call, Response<ServerInfoResp> response) {
                        dismissLoading();
                        // The response can arrive after the user has left; once the activity is
                        // finishing, its views are not touched.
                        if (isFinishing()){
                            return;
                        }
                        ServerInfoResp resp = response.body();
                        // A null body, such as from an unsuccessful HTTP response, leaves the
                        // screen unfilled without any message.
                        if (resp != null) {
                            ServerInfoResp.ServiceInfo data = resp.getData();
                            resp.getCode();
                            resp.getMsg();
                            if (data != null) {
                                // Values are set without null checks, so a missing field replaces
                                // the layout text.
                                tvServerName.setText(data.getServicename());
                                tvStoreName.setText(data.getTerminalname());
                                tvBegTime.setText(data.getServicestartdate());
                                tvEndTime.setText(data.getServiceenddate());
                                tvOrderNum.setText(data.getOrdernumber());
                                tvPayType.setText(data.getOrdersource());
                                tvPayId.setText(data.getTradenumber());
                                tvPayTime.setText(data.getPaytime());
                                tvPrice.setText(data.getOrderprice());
                                tvPayAccount.setText(data.getBuyername());
                                tvServiceContent.setText(data.getServiceContent());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ServerInfoResp> call, Throwable t) {
                        // On a network failure only the loading dialog closes; no error is shown.
                        dismissLoading();
                    }
                });
    }

    @Override
    protected int getStatusBarColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(v -> finish());
    }

    @Override
    protected void getExtraParams() {
        // Both extras default to 0 when missing.
        storeID = getIntent().getIntExtra("storeId", 0);
        orderNo = getIntent().getIntExtra("orderId", 0);
    }
}
