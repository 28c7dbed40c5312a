/*
 * Checks the user's phone before a password change. The number comes from the phoneNo extra; the
 * send button asks the server to text a code, and the next button sends the typed code back for
 * checking. Only a response with code 200 opens ChangePasswordActivity, and this screen then
 * finishes. Any other answer shows the server message and leaves the user here to retry. Both
 * requests carry the access token held by App.
 */
package com.galsalor.emergency.ui.mine;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;

import com.galsalor.emergency.App;
import com.galsalor.emergency.MineRestService;
import com.galsalor.emergency.R;
import com.galsalor.emergency.base.BaseActivity;
import com.galsalor.emergency.common.http.RetrofitUtil;
import com.galsalor.emergency.model.ResultCodeResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 修改密码前验证手机：向手机发送验证码，服务器核对输入的验证码后进入修改密码
 */
public class VerificationCodeActivity extends BaseActivity {

    private AppCompatImageView ivBack;
    private AppCompatTextView tvPhone;
    private AppCompatEditText edtCode;
    private AppCompatButton btnSendCode;
    private AppCompatButton btnNext;

    /**
     * If the extra is missing this is null, the label keeps its layout text, and both requests
     * carry null as the number.
     */
    private String phoneNo;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_verification_code;
    }

    @Override
    protected void getExtraParams() {
        phoneNo = getIntent().getStringExtra("phoneNo");
    }

    @Override
    protected void initUIComponent() {
        ivBack = findView(R.id.ivBack);
        tvPhone = findView(R.id.tvPhone);
        edtCode = findView(R.id.edtCode);
        btnSendCode = findView(R.id.btnSendCode);
        btnNext = findView(R.id.btnNext);
        if (phoneNo != null) {
            tvPhone.setText("验证码将发送到手机：" + phoneNo);
        }
    }

    @Override
    protected int getStatusBarColor() {
        // White, used together with statusBarLightMode in processLogic.
        return Color.parseColor("#FFFFFF");
    }

    @Override
    protected void processLogic() {
        statusBarLightMode(this);
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(view -> finish());
        btnSendCode.setOnClickListener(view -> sendCode());
        btnNext.setOnClickListener(view -> {
            // Trimmed so that a code made only of spaces is rejected before any request is made.
            String code = edtCode.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                showToast("请输入验证码");
                return;
            }
            checkCode(code);
        });
    }

    /**
     * Fire-and-forget: the server's message, if any, is shown. A network failure is silent, and
     * tapping again sends another request.
     */
    private void sendCode() {
        String accessToken = App.getInstance().getAccessToken();
        RetrofitUtil.getInstance().create(MineRestService.class).sendVerificationCode(accessToken, phoneNo)
                .enqueue(new Callback<ResultCodeResponse>() {
                    @Override
                    public void onResponse(Call<ResultCodeResponse> call, Response<ResultCodeResponse> response) {
                        ResultCodeResponse result = response.body();
                        if (result != null && result.getMsg() != null) {
                            showToast(result.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultCodeResponse> call, Throwable t) {
                    }
                });
    }

    private void checkCode(String code) {
        showLoading("正在验证...", false);
        String accessToken = App.getInstance().getAccessToken();
        RetrofitUtil.getInstance().create(MineRestService.class).checkVerificationCode(accessToken, phoneNo, code)
                .enqueue(new Callback<ResultCodeResponse>() {
                    @Override
                    public void onResponse(Call<ResultCodeResponse> call, Response<ResultCodeResponse> response) {
                        dismissLoading();
                        ResultCodeResponse result = response.body();
                        // The loading dialog is closed first either way. isFinishing then stops
                        // the next screen or a toast from appearing after the user has left.
                        if (isFinishing() || result == null) {
                            return;
                        }
                        // 验证通过才能修改密码
                        if (result.getCode() == 200) {
                            startActivity(new Intent(VerificationCodeActivity.this, ChangePasswordActivity.class));
                            // Finishing means that back from the password screen skips this
                            // verification step.
                            finish();
                        } else {
                            showToast(result.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultCodeResponse> call, Throwable t) {
                        // Only the dialog is closed, so the user can tap next again.
                        dismissLoading();
                    }
                });
    }
}
