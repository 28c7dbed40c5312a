/*
 * Lets the user set a new password by typing it once and submitting. The submit handler trims the
 * input, requires 6 to 20 characters and passes it to changePassword. changePassword sends it with
 * the access token through the changePassword call and toasts the server's message. The screen
 * stays open after the request, and the back icon closes it.
 */
package com.galsalor.emergency.ui.mine;

import android.graphics.Color;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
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
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity {

    private AppCompatImageView ivBack;
    private AppCompatEditText edtPwd;
    private AppCompatImageView ivClear;
    private AppCompatButton btnSubmit;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_change_pwd;
    }

    @Override
    protected void initUIComponent() {
        ivBack = findView(R.id.ivBack);
        edtPwd = findView(R.id.edtPwd);
        ivClear = findView(R.id.ivClear);
        btnSubmit = findView(R.id.btnSubmit);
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
    protected void setListener() {
        ivBack.setOnClickListener(view -> finish());

        btnSubmit.setOnClickListener(view -> {
            String pwd = edtPwd.getText().toString().trim();

            String newPwd = pwd.trim();

            // Whitespace-only input trims to empty and gets the enter-password toast.
            if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(newPwd)) {
                showToast("请输入密码");
                return;
            }

            // Length is counted on the trimmed text, so "  abcde " counts 5 characters and is
            // rejected, while exactly 6 or 20 passes.
            if (pwd.length() >= 6 && pwd.length() <= 20) {
                changePassword(pwd);
            } else {
                showToast("密码位数在6-20之间");
            }
        });
    }

    @Override
    protected void getExtraParams() {
    }

    /**
     * 修改密码
     */
    private void changePassword(String pwd) {
        showLoading("正在操作...", false);

        String accessToken = App.getInstance().getAccessToken();
        Call<ResultCodeResponse> call = RetrofitUtil.getInstance().create(MineRestService.class)
                .changePassword(accessToken, pwd);
        call.enqueue(new Callback<ResultCodeResponse>() {
            @Override
            public void onResponse(Call<ResultCodeResponse> call, Response<ResultCodeResponse> response) {
                dismissLoading();
                if (isFinishing()) {
                    return;
                }

                ResultCodeResponse result = response.body();

                // The result code is not checked: any message in the body is toasted, success or
                // not, and the screen does not close.
                if (result != null) {
                    String msg = result.getMsg();
                    if (msg != null) {
                        showToast(msg);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultCodeResponse> call, Throwable t) {
                // On a network failure only the dialog is closed, and the typed password stays in
                // the box for another attempt.
                dismissLoading();
            }
        });
    }
}
