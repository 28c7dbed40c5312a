/*
 * Shows the insurance contract of one store. The store ID comes from the launching intent, and
 * processLogic requests the current contract for it with the user's access token. The callback
 * then fills the text views. processLogic reads storeID, so getExtraParams must have run before
 * it. Each field is written only when the response carries a usable value; otherwise the view
 * keeps its layout text.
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
import com.galsalor.emergency.model.resp.StoreCompactInfoResp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PactInfoActivity extends BaseActivity {

    private AppCompatTextView tvPactCompany;
    private AppCompatTextView tvPactContent;
    private AppCompatTextView tvPactId;
    private AppCompatTextView tvPactName;
    private AppCompatTextView tvPactPrice;
    private AppCompatTextView tvPactTime;
    private AppCompatTextView tvPactType;
    private AppCompatImageView ivBack;
    /**
     * Read from the orderId intent extra; -1 when the extra is absent.
     */
    private int orderId;
    /**
     * Sent as the store parameter of the contract request; -1 when the intent has no storeId
     * extra.
     */
    private int storeID;
    private AppCompatTextView mIdentityNumber;
    private AppCompatTextView mIdentityType;
    private AppCompatTextView mRemark;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_pact_info;

    }

    @Override
    protected void initUIComponent() {
        ivBack = findView(R.id.ivBack);
        tvPactCompany = findView(R.id.tv_pact_company);
        tvPactContent = findView(R.id.tv_pact_content);
        tvPactId = findView(R.id.tv_pact_id);
        tvPactName = findView(R.id.tv_pact_name);
        tvPactPrice = findView(R.id.tv_pact_price);
        tvPactTime = findView(R.id.tv_pact_time);
        tvPactType = findView(R.id.tv_pact_type);
        mIdentityNumber = findView(R.id.identity_number);
        mIdentityType = findView(R.id.identity_type);
        mRemark = findView(R.id.remark_text);
    }

    @Override
    protected void processLogic() {
        statusBarLightMode(this);
        // Both callbacks dismiss this dialog, so it closes whether the request succeeds or fails.
        showLoading("数据加载中", true);
        String token = App.getInstance().getAccessToken();
        RetrofitUtil.getInstance()
                .create(MainRestService.class)
                .currentContractInfo(token, storeID)
                .enqueue(new Callback<StoreCompactInfoResp>() {
                    @Override
                    public void onResponse(Call<StoreCompactInfoResp> call, Response<StoreCompactInfoResp> response) {
                        dismissLoading();
                        // Retrofit's body() is null for an unsuccessful HTTP response; in that
                        // case nothing is filled in and no message appears.
                        StoreCompactInfoResp resp = response.body();
                        if (resp != null) {
                            StoreCompactInfoResp.DataEntity data = resp.getData();
                            if (data != null) {
                                if (data.getInsurecompany() != null) {
                                    tvPactCompany.setText(data.getInsurecompany());
                                }
                                if (data.getInsurecontent() != null) {
                                    tvPactContent.setText(data.getInsurecontent());
                                }
                                if (data.getInsurenumber() != null) {
                                    tvPactId.setText(data.getInsurenumber());
                                }
                                if (data.getInsured() != null) {
                                    tvPactName.setText(data.getInsured());
                                }
                                // The amount is numeric, so 0 counts as missing and leaves the
                                // price view unchanged; any other value is shown through
                                // String.valueOf.
                                if (data.getInsureamount() != 0) {
                                    tvPactPrice.setText(String.valueOf(data.getInsureamount()));
                                }
                                if (data.getServicstartdate() != null) {
                                    // Only the start date is required; both dates are joined as
                                    // "start至end", with a missing end left blank.
                                    tvPactTime.setText(data.getServicstartdate() + "至"
                                            + (data.getServicenddate() != null ? data.getServicenddate() : ""));
                                }

                                // Type, identity number and remark skip empty strings as well as
                                // null.
                                if (data.getInsuretype() != null && !data.getInsuretype().isEmpty()) {
                                    tvPactType.setText(data.getInsuretype());
                                }

                                // Identity type 1 shows the ID card label and 2 the organisation
                                // credit code label; any other value leaves the view as laid out.
                                if (data.getIdentityType() == 1) {  //身份证
                                    mIdentityType.setText("身份证");
                                } else if (data.getIdentityType() == 2) { //机构信用代码
                                    mIdentityType.setText("机构信用代码");
                                }

                                if (data.getIdentityNumber() != null && !data.getIdentityNumber().isEmpty()) {
                                    mIdentityNumber.setText(data.getIdentityNumber());
                                }

                                if (data.getRemark() != null && !data.getRemark().isEmpty()) {
                                    mRemark.setText(data.getRemark());
                                }


                            } else {
                                // A body without data shows a long toast saying there is no data.
                                showLongToast("没有数据");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<StoreCompactInfoResp> call, Throwable t) {
                        // On a network failure only the loading dialog closes; no error is shown.
                        dismissLoading();
                    }
                });
    }

    @Override
    protected int getStatusBarColor() {
        // White status bar, paired with the statusBarLightMode call in processLogic.
        return Color.parseColor("#FFFFFF");
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(v -> finish());
    }

    @Override
    protected void getExtraParams() {
        // Both extras default to -1 when missing.
        orderId = getIntent().getIntExtra("orderId", -1);
        storeID = getIntent().getIntExtra("storeId", -1);
    }

}
