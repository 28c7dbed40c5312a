/*
 * Login screen built on BaseActivity's hooks. While the stored "agreement" flag is false, a terms
 * dialog appears two seconds after the views are found, or it waits for onResumeFragments if the
 * screen's state is already saved. When remember-me is stored, the saved name and password are
 * filled in. login() checks the fields, hashes the password with a timestamp and sends the request
 * through Retrofit. A response with code 200 and a token saves the preferences and the access
 * token, then opens MainActivity. Storage permissions are requested again on every resume.
 */
package com.galsalor.emergency.ui.entrance;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsalor.emergency.App;
import com.galsalor.emergency.R;
import com.galsalor.emergency.SignInRestServiceV2;
import com.galsalor.emergency.base.BaseActivity;
import com.galsalor.emergency.base.DeniedPermissions;
import com.galsalor.emergency.base.Permissions;
import com.galsalor.emergency.base.widget.OnMultiClickListener;
import com.galsalor.emergency.common.http.SettingRetrofitInstance;
import com.galsalor.emergency.common.util.MD5;
import com.galsalor.emergency.common.util.SharedPreferenceUtil;
import com.galsalor.emergency.model.ThirdAccount;
import com.galsalor.emergency.model.req.LoginReq;
import com.galsalor.emergency.model.resp.LoginResp;
import com.galsalor.emergency.model.resp.SignInResponse;
import com.galsalor.emergency.ui.main.MainActivity;
import com.galsalor.emergency.ui.mine.UserAgreementActivity;
import com.galsalor.emergency.ui.widget.LoginTermsDialog;
import com.galsalor.emergency.util.SPHelper;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {
    private EditText edtPhone;
    private EditText edtPassword;
    private Button btnLogin;
    private TextView tvForgetPassword;
    private ImageButton ivbSeePassword;

    private Button agreementBtn, privacyBtn;

    private Call<LoginResp> loginCall, thirdLoginCall;

    private View viewRemember;
    private boolean rememberMe = false;//是否记住密码
    /**
     * Set by the delayed task below and cleared in onResumeFragments, where the dialog is shown
     * once it is allowed.
     */
    private boolean termsDialogPending = false;//离开界面时到时的用户协议，回来再显示
    private ImageView ivQQLogin;
    private ImageView ivWxLogin;

    @Override
    protected boolean isStatusBarTranslucent() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared on every creation of this screen.
        super.onCreate(savedInstanceState);
        SPHelper.setFirstUse(this, false);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void initUIComponent() {
        edtPhone = findView(R.id.login_phone_edit);
        edtPassword = findView(R.id.login_pass_edit);
        ivbSeePassword = findView(R.id.login_ivSeePassword);
        btnLogin = findView(R.id.login_btnLogin);
        tvForgetPassword = findView(R.id.tv_forget_pwd);
        viewRemember = findView(R.id.ll_remember);
        agreementBtn = findViewById(R.id.agreement_btn);
        privacyBtn = findViewById(R.id.privacy_btn);
        ivQQLogin = findViewById(R.id.ivQQLogin);
        ivWxLogin = findViewById(R.id.ivWxLogin);
        //用户协议
        boolean agreement = (Boolean) SharedPreferenceUtil.getPreference(this, "login", "agreement", false);
        // The preference defaults to false, so the dialog is scheduled on first launch and each
        // time after that until the user accepts.
        if (!agreement) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After the screen is left its state is saved and no dialog may be shown yet.
                    if (getSupportFragmentManager().isStateSaved()) {
                        // A DialogFragment shown after the state is saved throws
                        // IllegalStateException, so the request waits for onResumeFragments.
                        termsDialogPending = true;
                    } else {
                        showLoginTermsDialog();
                    }
                }
            }, 2000);
        }

    }


    @Override
    protected void processLogic() {
        statusBarLightMode(this);
        rememberMe = SPHelper.isRememberMe(App.getInstance());
        viewRemember.setSelected(rememberMe);
        // The stored password is restored as entered, so the request in login() sends the same
        // name and password again.
        if (rememberMe) {
            edtPhone.setText(SPHelper.getUserName(App.getInstance()));
            edtPassword.setText(SPHelper.getPassword(App.getInstance()));
            btnLogin.setFocusable(true);
        }

    }

    /**
     * Both links open UserAgreementActivity. Declining closes this screen without saving the flag,
     * so the dialog returns on the next visit. Accepting saves the flag so the check in
     * initUIComponent skips it.
     */
    private void showLoginTermsDialog() {
        LoginTermsDialog dialog = new LoginTermsDialog();
        dialog.setListener(new LoginTermsDialog.LoginTermsListener() {
            @Override
            public void agreementAction() {
                Intent intent = new Intent(LoginActivity.this, UserAgreementActivity.class);
                startActivity(intent);
            }

            @Override
            public void privacyAction() {
                Intent intent = new Intent(LoginActivity.this, UserAgreementActivity.class);
                startActivity(intent);

            }

            @Override
            public void noUseAction() {
                finish();
            }

            @Override
            public void useAction() {
                dialog.dismiss();
                SharedPreferenceUtil.savePreference(LoginActivity.this, "login", "agreement", true);

            }
        });
        dialog.show(getSupportFragmentManager(), "用户协议");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any loading dialog still open from a login attempt, then asks for storage access
        // again.
        dismissLoading();
        reqPermission();
    }

    @Override
    protected void onResumeFragments() {
        // Fragments are resumed and the state is no longer saved here, so this is where a deferred
        // terms dialog can be shown.
        super.onResumeFragments();
        if (termsDialogPending) {
            termsDialogPending = false;
            showLoginTermsDialog();
        }
    }

    @Override
    protected void setListener() {
        ivbSeePassword.setOnClickListener(view -> {
            // The button's selected state doubles as the "password visible" flag.
            if (!ivbSeePassword.isSelected()) {
                ivbSeePassword.setSelected(true);
                edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ivbSeePassword.setSelected(false);
                edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            edtPassword.postInvalidate();
            // Swapping the transformation can move the cursor, so it is put back at the end of the
            // text.
            Editable editable = edtPassword.getText();
            Spannable spannable = editable;
            if (editable instanceof Spannable) {
                Selection.setSelection(spannable, editable.length());
            }
        });
        btnLogin.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                login();
            }
        });
        tvForgetPassword.setOnClickListener(view -> showToast("待开发"));
        viewRemember.setOnClickListener(v -> {
            // This toggles only the in-memory flag; it is saved only after a successful login.
            rememberMe = !rememberMe;
            viewRemember.setSelected(rememberMe);
        });

        ivQQLogin.setOnClickListener(v -> {

        });
        ivWxLogin.setOnClickListener(v -> {
            showLongToast("待开发");
        });

        agreementBtn.setOnClickListener(v -> {
            startActivity(new Intent(this, UserAgreementActivity.class));
        });
        privacyBtn.setOnClickListener(v -> {
            startActivity(new Intent(this, UserAgreementActivity.class));
        });
    }

    private void login() {
        final String userName = edtPhone.getText().toString().trim();
        final String password = edtPassword.getText().toString().trim();

        // Both fields are trimmed first, so input that is only spaces counts as empty.
        if (TextUtils.isEmpty(userName)) {
            showToast("要输入帐号哦");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast("要输入密码哦");
            return;
        }
        showLoading("正在登录...", true);
        LoginReq loginReq = new LoginReq();
        loginReq.setLoginName(userName);
        loginReq.setPassword(password);
        String regId = App.getInstance().getRegId();
        // The device's ANDROID_ID is sent as the uuid argument.
        String uuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String timestamp = String.valueOf(new Date().getTime());
        // The token is MD5(name + MD5(password) + timestamp), with the timestamp in milliseconds
        // since the epoch. The plain password is not among the call's arguments, and the timestamp
        // is sent as its own argument.
        String token = MD5.getMD5(loginReq.getLoginName() + MD5.getMD5(loginReq.getPassword()) + timestamp);
        SignInRestServiceV2 signInRestService = SettingRetrofitInstance.getRetrofitInstance().create(SignInRestServiceV2.class);
        signInRestService.login(loginReq.getLoginName(), token, uuid, 2, timestamp, regId).enqueue(new Callback<SignInResponse>() {
            @Override
            public void onResponse(Call<SignInResponse> call, Response<SignInResponse> response) {
                //请求结束，关闭加载框
                dismissLoading();
                SignInResponse signResp = response.body();
                // Retrofit gives a null body for non-2xx HTTP responses, so those end here with no
                // message.
                if (signResp == null) {
                    return;
                }
                // Success is judged by the code field in the body, not by the HTTP status.
                if (signResp.getCode() == 200) {
                    SignInResponse.DataEntity data = signResp.getData();
                    if (data != null) {
                        String accessToken = data.getToken();

                        if (accessToken != null) {
                            // With remember-me off, the stored name and password are overwritten
                            // with empty strings rather than left as before.
                            if (rememberMe) {
                                SPHelper.saveUserName(App.getInstance(), userName);
                                SPHelper.savePassword(App.getInstance(), password);
                            } else {
                                SPHelper.saveUserName(App.getInstance(), "");
                                SPHelper.savePassword(App.getInstance(), "");
                            }
                            SPHelper.saveRememberMe(App.getInstance(), rememberMe);
                            SPHelper.saveAutoLogin(App.getInstance(), true);
                            App.getInstance().setAccessToken(accessToken);

                            // showHome closes this screen, but the toast below still runs, so the
                            // server message appears after success and after failure alike.
                            showHome();
                        }
                    }
                }
                showToast(signResp.getMsg());

            }

            @Override
            public void onFailure(Call<SignInResponse> call, Throwable throwable) {
                //请求网络失败dialog消失
                dismissLoading();
            }
        });


    }

    private void showHome() {
        // finish() takes the login screen off the back stack, so Back from the main screen does
        // not return here.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();

    }

    private void thirdLogin(ThirdAccount account) {
        showLoading("正在登录...", true);

    }

    private void reqPermission() {
        // A denial calls setCheckAgain and asks again at once; the grant-all and lost-required
        // callbacks do nothing.
        checkPermission(new Permissions[]{
                        new Permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储空间"),
                        new Permissions(Manifest.permission.READ_EXTERNAL_STORAGE, "存储空间")
                },
                new OnPermissionCheckedListener() {
                    @Override
                    public void grantAll() {
                    }

                    @Override
                    public void denied(List<DeniedPermissions> deniedList) {
                        setCheckAgain();
                        reqPermission();
                    }

                    @Override
                    public void lostRequired(List<Permissions> lostRequiredList) {
                    }
                });
    }
}
