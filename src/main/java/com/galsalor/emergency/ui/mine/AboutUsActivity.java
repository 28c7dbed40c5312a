/*
 * Shows an about screen with the installed app version, a link to the user agreement, and company
 * details fetched from the server. processLogic writes the version text and then calls
 * getSystemInfo. Its callback stores the response's CompanyInfo in the companyInfo field and hands
 * off to refreshView, which copies each value that is present into its view. Values the server
 * leaves out keep the layout's own content, except the logo, which falls back to a bundled image.
 */
package com.galsalor.emergency.ui.mine;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.galsalor.emergency.App;
import com.galsalor.emergency.MineRestService;
import com.galsalor.emergency.R;
import com.galsalor.emergency.base.BaseActivity;
import com.galsalor.emergency.common.http.SettingRetrofitInstance;
import com.galsalor.emergency.common.util.CommonUtil;
import com.galsalor.emergency.model.CompanyInfo;
import com.galsalor.emergency.model.resp.CompanyInfoResp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

    private AppCompatImageView ivBack;
    private AppCompatTextView tvVersion;
    private AppCompatTextView appNameTextView;
    private AppCompatTextView tvHotLine;
    private AppCompatTextView tvCompany;
    private AppCompatImageView companyIcon;
    private AppCompatTextView tvProvision;

    /**
     * Last company info received from the server; it stays null until a response body arrives, and
     * refreshView does nothing while it is null.
     */
    private CompanyInfo companyInfo;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initUIComponent() {
        ivBack = findView(R.id.ivBack);
        tvVersion = findView(R.id.tvVersion);
        appNameTextView = findView(R.id.app_name_text);
        tvHotLine = findView(R.id.tvHotLine);
        tvCompany = findView(R.id.tvCompany);
        companyIcon = findView(R.id.company_image);
        tvProvision = findView(R.id.tvProvision);
    }

    @Override
    protected void getExtraParams() {
    }

    @Override
    protected int getStatusBarColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    protected void processLogic() {
        statusBarLightMode(this);

        // getSelfVersionName supplies the version name, so a version name of 1.2.0 shows as
        // 版本：V1.2.0.
        tvVersion.setText(String.format("版本：V%s", CommonUtil.getSelfVersionName(this)));

        getSystemInfo();
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(view -> finish());

        // Opens UserAgreementActivity on top of this screen without finishing this one.
        tvProvision.setOnClickListener(view ->
                startActivity(new Intent(this, UserAgreementActivity.class)));
    }

    /**
     * 获取客服信息
     */
    private void getSystemInfo() {
        String token = App.getInstance().getAccessToken();
        Call<CompanyInfoResp> call = SettingRetrofitInstance.getRetrofitInstance().create(MineRestService.class)
                .getAboutInfo(token);
        // Retrofit on Android runs this callback on the main thread, which refreshView needs
        // because it touches views. On failure, an empty body or a screen already closing, the
        // layout's own texts and image stay as they are.
        call.enqueue(new Callback<CompanyInfoResp>() {
            @Override
            public void onResponse(Call<CompanyInfoResp> call, Response<CompanyInfoResp> response) {
                // The response can arrive after the user has left, so views are not touched once
                // the activity is finishing.
                if (isFinishing()) {
                    return;
                }
                CompanyInfoResp resp = response.body();
                if (resp != null) {
                    companyInfo = resp.getCompanyInfo();

                    if (companyInfo != null) {
                        refreshView();
                    }
                }
            }

            @Override
            public void onFailure(Call<CompanyInfoResp> call, Throwable t) {

            }
        });
    }

    /**
     * 根据数据刷新界面
     */
    private void refreshView() {
        if (companyInfo == null) {
            return;
        }

        // Each field is applied only when it is non-null, so a partial response updates just those
        // views.
        String appName = companyInfo.getSystemname();
        String company = companyInfo.getCompanyname();
        String image = companyInfo.getApplogo();
        String hotLine = companyInfo.getHelpphone();

        if (appName != null) {
            appNameTextView.setText(appName);
        }

        if (company != null) {
            tvCompany.setText(company);
        }

        // A null or empty logo URL shows the bundled mipmap; otherwise Glide loads the URL into
        // companyIcon asynchronously.
        if (image != null && !image.isEmpty()) {
            Glide.with(this).load(image).into(companyIcon);
        } else {
            companyIcon.setImageResource(R.mipmap.xd_ios_mine_logo);
        }

        // The number gets a label prefix, so 400 shows as "客服热线: 400"; a null or empty number
        // leaves the layout text unchanged.
        if (hotLine != null && !hotLine.isEmpty()) {
            tvHotLine.setText("客服热线: " + hotLine);
        }
    }
}
