/*
 * Loads one store by the storeId extra and shows its name and address. Three rows lead on to the
 * store's contract, attachments and current service. The contract and attachment rows need only
 * storeId and work at once. The service row also needs the order id from the loaded store, so it
 * does nothing until the detail request succeeds.
 */
package com.galsalor.emergency.ui.video;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.galsalor.emergency.App;
import com.galsalor.emergency.MainRestService;
import com.galsalor.emergency.R;
import com.galsalor.emergency.base.BaseActivity;
import com.galsalor.emergency.common.http.RetrofitUtil;
import com.galsalor.emergency.model.StoreInfoEntity;
import com.galsalor.emergency.model.resp.DataResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 门店详情：名称和地址，并进入该门店的合同、附件和当前服务订单。
 */
public class StoreDetailActivity extends BaseActivity {
    private AppCompatImageView ivBack;
    private AppCompatTextView tvName;
    private AppCompatTextView tvAddress;
    private View vContract;
    private View vAttachment;
    private View vService;
    /**
     * Defaults to 0 when the extra is missing; that value is still requested and passed on to each
     * sub-screen.
     */
    private int storeId;
    /**
     * Set only by a successful response that carries data. It stays null after a failure, which
     * leaves the service row inert.
     */
    private StoreInfoEntity store;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_store_detail;
    }

    @Override
    protected void getExtraParams() {
        storeId = getIntent().getIntExtra("storeId", 0);
    }

    @Override
    protected void initUIComponent() {
        ivBack = findView(R.id.ivBack);
        tvName = findView(R.id.store_detail_name);
        tvAddress = findView(R.id.store_detail_address);
        vContract = findView(R.id.store_detail_contract);
        vAttachment = findView(R.id.store_detail_attachment);
        vService = findView(R.id.store_detail_service);
    }

    @Override
    protected int getStatusBarColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(v -> finish());
        vContract.setOnClickListener(v -> {
            // The application context only supplies the package for this explicit Intent.
            Intent intent = new Intent(getApplicationContext(), PactInfoActivity.class);
            intent.putExtra("storeId", storeId);
            startActivity(intent);
        });
        vAttachment.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), AttachmentInfoActivity.class);
            // The attachment screen receives the store id under its own TERMINAL_ID key.
            intent.putExtra(AttachmentInfoActivity.TERMINAL_ID, storeId);
            startActivity(intent);
        });
        // 当前服务订单号来自门店详情，加载完成前不响应
        vService.setOnClickListener(v -> {
            if (store == null) {
                return;
            }
            Intent intent = new Intent(getApplicationContext(), ServerInfoActivity.class);
            // The service screen gets both the store's order id and the store id.
            intent.putExtra("orderId", store.getOrderid());
            intent.putExtra("storeId", storeId);
            startActivity(intent);
        });
    }

    @Override
    protected void processLogic() {
        statusBarLightMode(this);
        showLoading("数据加载中", true);
        RetrofitUtil.getInstance()
                .create(MainRestService.class)
                .getStoreDetail(App.getInstance().getAccessToken(), storeId)
                .enqueue(new Callback<DataResponse<StoreInfoEntity>>() {
                    @Override
                    public void onResponse(Call<DataResponse<StoreInfoEntity>> call, Response<DataResponse<StoreInfoEntity>> response) {
                        dismissLoading();
                        DataResponse<StoreInfoEntity> body = response.body();
                        // Failure paths only close the dialog, and the name and address keep their
                        // layout text.
                        if (body != null && body.getData() != null) {
                            store = body.getData();
                            tvName.setText(store.getName());
                            tvAddress.setText(store.getAddress());
                        }
                    }

                    @Override
                    public void onFailure(Call<DataResponse<StoreInfoEntity>> call, Throwable t) {
                        dismissLoading();
                    }
                });
    }
}
