/*
 * Shows and edits the signed-in user's profile (account, nickname, phone, WeChat link state and
 * avatar) and offers password change and sign-out. On start it uses the user info cached in App,
 * or fetches it from the server when none is cached; setUserInfo then fills the rows and writes
 * the info back to App. Avatar changes go through a lazily created TakePhoto proxy: the dialog
 * starts a pick or a capture with a square crop, this activity forwards activity and permission
 * results to TakePhoto, and takeSuccess previews the file and uploads it. Nickname edits return
 * through onActivityResult with request code 3, and WeChat unlinking and sign-out each need a
 * confirming dialog before their network calls.
 */
package com.galsalor.emergency.ui.mine;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.galsalor.emergency.Api;
import com.galsalor.emergency.App;
import com.galsalor.emergency.R;
import com.galsalor.emergency.SettingRestServiceV2;
import com.galsalor.emergency.SignInRestServiceV2;
import com.galsalor.emergency.base.BaseActivity;
import com.galsalor.emergency.common.http.RetrofitUtil;
import com.galsalor.emergency.common.http.SettingRetrofitInstance;
import com.galsalor.emergency.model.ResultCodeResponse;
import com.galsalor.emergency.model.UserInfo;
import com.galsalor.emergency.model.resp.UserInfoResp;
import com.galsalor.emergency.ui.entrance.LoginActivity;
import com.galsalor.emergency.ui.widget.ChoicePhotoDialog;
import com.galsalor.emergency.ui.widget.CircleImageView;
import com.galsalor.emergency.ui.widget.CommonDialog;
import com.galsalor.emergency.ui.widget.actionLayout.ActionLayoutWithMultiValue;
import com.galsalor.emergency.util.SPHelper;

import java.io.File;

import cn.jpush.android.api.JPushInterface;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 个人信息
 */

public class MyProfilesActivity extends BaseActivity implements TakePhoto.TakeResultListener, InvokeListener {

    private static final String TAG = "MyProfilesActivity";

    private AppCompatImageView ivBack;
    private CircleImageView ivAvatar;
    private View rlAvatar;
    private ActionLayoutWithMultiValue actionAccount;
    private ActionLayoutWithMultiValue actionName;
    private ActionLayoutWithMultiValue actionWeChatBind;
    private ActionLayoutWithMultiValue actionPhone;
    private ActionLayoutWithMultiValue actionModifyPwd;
    private AppCompatButton btnLogout;
    /**
     * Last picked or captured image; set in takeSuccess and read by loadLocalPhoto and the upload
     * request.
     */
    private File photoFile;
    /**
     * Created only by getTakePhoto. The photo dialog callbacks read this field directly, so they
     * rely on an earlier getTakePhoto call, such as the one in handleSavedInstanceState.
     */
    private TakePhoto takePhoto;
    /**
     * Current profile. It can be null until getUserInfo answers, so the listeners that read it
     * check for null first.
     */
    private UserInfo userInfo;
    /**
     * Stored by invoke only when the permission check answers WAIT, and passed back to
     * PermissionManager in onRequestPermissionsResult so the held TakePhoto call can be handled
     * once the user answers.
     */
    private InvokeParam invokeParam;

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_profiiles;
    }

    @Override
    protected void initUIComponent() {
        ivBack = findView(R.id.ivBack);
        ivAvatar = findView(R.id.ivAvatar);
        rlAvatar = findView(R.id.rlAvatar);
        actionAccount = findView(R.id.actionAccount);
        actionName = findView(R.id.actionName);
        actionWeChatBind = findView(R.id.actionWeChatBind);
        actionPhone = findView(R.id.actionPhone);
        actionModifyPwd = findView(R.id.actionModifyPwd);
        btnLogout = findView(R.id.btnLogout);
    }

    @Override
    protected int getStatusBarColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    protected void processLogic() {
        statusBarLightMode(this);
        // A cached profile is shown at once without a request; with none cached, the rows stay
        // empty until getUserInfo's callback fills them.
        userInfo = App.getInstance().getUserInfo();
        if (userInfo == null) {
            getUserInfo();
        } else {
            setUserInfo(userInfo);
        }
    }

    @Override
    protected void handleSavedInstanceState(Bundle savedInstanceState) {
        // Lets TakePhoto restore its own state before the base class runs; this call also creates
        // the takePhoto instance that the avatar dialog uses.
        getTakePhoto().onCreate(savedInstanceState);
        super.handleSavedInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves TakePhoto's state so a capture or crop still in progress survives the activity
        // being recreated.
        getTakePhoto().onSaveInstanceState(outState);

    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(v -> finish());
        rlAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoicePhotoDialog choicePhotoDialog = new ChoicePhotoDialog();
                choicePhotoDialog.setOnOkClickListener(new ChoicePhotoDialog.CallbackAdapter() {

                    @Override
                    public void onChoiceAPhotoClick() {
                        super.onChoiceAPhotoClick();
                        // A limit of 1 makes the gallery return a single image, which arrives in
                        // takeSuccess.
                        takePhoto.onPickMultipleWithCrop(1, getCropOptions());
                    }

                    @Override
                    public void onTakeAPhotoClick() {
                        super.onTakeAPhotoClick();
                        // The capture target is a fixed file that getAvatarFile has just deleted,
                        // so the camera writes a fresh image.
                        Uri imageUri = Uri.fromFile(getAvatarFile());
                        takePhoto.onPickFromCaptureWithCrop(imageUri, getCropOptions());
                    }
                });
                choicePhotoDialog.show(getFragmentManager(), "拍照");
            }
        });
        actionName.setOnClickListener(v -> {
            Intent intent = new Intent(MyProfilesActivity.this, ChangeNameActivity.class);
            intent.putExtra("title", "修改名称");
            if (userInfo != null) intent.putExtra("content", userInfo.getNickname());
            // Request code 3 is the one onActivityResult matches to read the new name.
            startActivityForResult(intent, 3);
        });
        actionWeChatBind.setOnClickListener(v -> {
            CommonDialog commonDialog = new CommonDialog();
            commonDialog.setMainMessage("解除关联后将无法使用微信登录");
            commonDialog.setTitle("提示");
            commonDialog.setTitleBackgroundColor(Color.parseColor("#F5911B"));
            commonDialog.setConfirmText("解除关联");
            commonDialog.setNegativeText("取消");
            commonDialog.setConfirmTextColor(Color.parseColor("#083373"));
            commonDialog.setNegativeTextColor(Color.parseColor("#212121"));
            commonDialog.setCallback(new CommonDialog.CallbackAdapter() {
                @Override
                public void onOKClick() {
                    unBindWeChat();
                }
            });
            commonDialog.show(getSupportFragmentManager(), "解除关联");
        });
        actionPhone.setOnClickListener(v -> {

        });
        actionModifyPwd.setOnClickListener(v -> {
            Intent intent = new Intent(this, VerificationCodeActivity.class);
            if (userInfo != null && userInfo.getPhone() != null) {
                intent.putExtra("phoneNo", userInfo.getPhone());
            }
            startActivity(intent);
        });
        // The confirm button keeps the user signed in and sign-out sits on the negative button, so
        // the sign-out work is done in onCancelClick rather than onOKClick.
        btnLogout.setOnClickListener(v -> {
            CommonDialog commonDialog = new CommonDialog();
            commonDialog.setMainMessage("退出登录后，你将无法接收到报警信息");
            commonDialog.setTitle("退出提示");
            commonDialog.setTitleBackgroundColor(Color.parseColor("#FF0000"));
            commonDialog.setConfirmText("暂时不退出");
            commonDialog.setNegativeText("狠心退出");
            commonDialog.setConfirmTextColor(Color.parseColor("#212121"));
            commonDialog.setNegativeTextColor(Color.parseColor("#FF0000"));
            commonDialog.setCallback(new CommonDialog.CallbackAdapter() {
                @Override
                public void onCancelClick() {
                    //将极光推送的别名删除，并发网络请求，进行退出登录
                    JPushInterface.deleteAlias(MyProfilesActivity.this, (int) System.currentTimeMillis());
                    logout();
                }
            });
            commonDialog.show(getSupportFragmentManager(), "注销");
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the name editor's result (code 3 with data) is handled here. An empty name is
        // ignored, and returning early also skips the TakePhoto forwarding below. Otherwise the
        // cached copy and the row change at once, and getUserInfo then reloads the server's
        // version.
        if (requestCode == 3 && data != null) {
            String content = data.getStringExtra("content");
            if (TextUtils.isEmpty(content)) return;
            if (userInfo != null) userInfo.setNickname(content);
            App.getInstance().setUserInfo(userInfo);
            actionName.setValue(content);
            getUserInfo();
        }
        //交给TakePhoto处理拍照、选图的结果
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the access token and the device's ANDROID_ID. On code 200, or on any other code that
     * carries a message (which is toasted), it turns off auto-login and opens LoginActivity. A
     * null body, a non-200 code without a message, or a network failure only dismisses the loading
     * view and leaves the user on this screen.
     */
    final void logout() {
        //发起注销请求，有结果后跳转到登录页面
        showLoading("正在退出", false);
        final String accessToken = App.getInstance().getAccessToken();
        final String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        SettingRetrofitInstance.getRetrofitInstance().create(SignInRestServiceV2.class).
                logout(accessToken, deviceId).enqueue(new Callback<ResultCodeResponse>() {
            @Override
            public void onResponse(Call<ResultCodeResponse> call, Response<ResultCodeResponse> response) {
                dismissLoading();
                // The callback can arrive after the user has left, so nothing is started from a
                // finishing activity.
                if (isFinishing()) return;
                ResultCodeResponse result = response.body();
                if (result == null) return;
                String msg = result.getMsg();
                if (result.getCode() == 200) {
                    SPHelper.saveAutoLogin(App.getInstance(), false);
                    Intent intent = new Intent(MyProfilesActivity.this, LoginActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes every activity of the current
                    // task, so Back cannot return to signed-in screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else if (msg != null) {
                    showToast(msg);
                    SPHelper.saveAutoLogin(App.getInstance(), false);
                    Intent intent = new Intent(MyProfilesActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ResultCodeResponse> call, Throwable t) {
                dismissLoading();
            }
        });
    }

    @Override
    public void takeSuccess(TResult result) {
        // Only acts when the result holds an image path. The local file is shown first so the
        // avatar updates before the upload ends. The upload is multipart: the access token as a
        // text/plain part and the file as form field "Image" with filename "Avatar". The server
        // message is toasted; a failure is silent and the local preview stays.
        if (result.getImage() != null && !TextUtils.isEmpty(result.getImage().getOriginalPath())) {
            photoFile = new File(result.getImage().getOriginalPath());
            loadLocalPhoto();
            String accessToken = App.getInstance().getAccessToken();
            MultipartBody.Part part = MultipartBody.Part.createFormData(
                    "Image", "Avatar",
                    RequestBody.create(MediaType.parse("multipart/form-data"), photoFile));
            RequestBody accessTokenBody = RequestBody.create(MediaType.parse("text/plain"), accessToken);
            SettingRetrofitInstance.getRetrofitInstance().create(SettingRestServiceV2.class).
                    changeAvatar(accessTokenBody, part).enqueue(new Callback<ResultCodeResponse>() {
                @Override
                public void onResponse(Call<ResultCodeResponse> call, Response<ResultCodeResponse> response) {
                    ResultCodeResponse result = response.body();
                    if (result != null) {
                        String msg = result.getMsg();
                        if (msg != null) showToast(msg);
                    }
                }

                @Override
                public void onFailure(Call<ResultCodeResponse> call, Throwable t) {

                }
            });
        }

    }

    @Override
    public void takeFail(TResult result, String msg) {
    }

    @Override
    public void takeCancel() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Turns the system's answer into a TakePhoto permission type and hands it, with the stored
        // invokeParam, to PermissionManager.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Called through the proxy built in getTakePhoto before a TakePhoto method runs; the
        // returned type tells the proxy whether to go on now or wait for the permission answer.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    private CropOptions getCropOptions() {
        CropOptions.Builder builder = new CropOptions.Builder();
        // Equal X and Y aspect values give a 1:1 square crop; 300:300 is the same ratio as 1:1.
        builder.setAspectX(300).setAspectY(300);
        return builder.create();
    }

    private File getAvatarFile() {
        // Fixed path temp/avatar.jpg under the external storage root; missing parent folders are
        // created, and an earlier file is deleted so each capture starts from nothing.
        File imageFile = new File(Environment.getExternalStorageDirectory(), "/temp/avatar.jpg");
        if (!imageFile.getParentFile().exists()) imageFile.getParentFile().mkdirs();
        if (imageFile.exists()) imageFile.delete();
        return imageFile;
    }

    /**
     * Disk and memory caching are both off because a reused path, such as the capture file, could
     * otherwise show an older cached image.
     */
    private void loadLocalPhoto() {
        Glide.with(this)
                .load(photoFile)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .into(ivAvatar);
    }

    /**
     * Wraps TakePhotoImpl in a proxy bound to this activity, so each TakePhoto call passes through
     * invoke first; later calls reuse the same instance.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    /**
     * Uses the RetrofitUtil client and App's getUserId_2 value rather than the access token. The
     * response is dropped if the activity is finishing, the body is null, the code is not 200 or
     * it holds no user; a failure changes nothing.
     */
    private void getUserInfo() {
        RetrofitUtil.getInstance().create(Api.class).getUserInfo(App.getInstance().getUserId_2()).enqueue(new Callback<UserInfoResp>() {
            @Override
            public void onResponse(Call<UserInfoResp> call, Response<UserInfoResp> response) {
                UserInfoResp resp = response.body();
                if (isFinishing() || resp == null || resp.getCode() != 200 || resp.getUserInfo() == null) return;
                userInfo = resp.getUserInfo();
                setUserInfo(userInfo);
            }

            @Override
            public void onFailure(Call<UserInfoResp> call, Throwable t) {
            }
        });
    }

    /**
     * The parameter hides the field, so callers set the field themselves. The info is written to
     * App's cache, empty nickname or phone get placeholder texts, and the avatar is loaded only
     * for a non-empty URL, with the default image shown while it loads.
     */
    private void setUserInfo(UserInfo userInfo) {
        if (userInfo == null) return;
        App.getInstance().setUserInfo(userInfo);
        if (TextUtils.isEmpty(userInfo.getNickname()))
            actionName.setValue("未设置昵称");
        else
            actionName.setValue(userInfo.getNickname());
        if (TextUtils.isEmpty(userInfo.getPhone()))
            actionPhone.setValue("未设置手机");
        else
            actionPhone.setValue(userInfo.getPhone());
        // getBandWX decides the link text; this is the value that getUserInfo refreshes after an
        // unlink.
        if (userInfo.getBandWX()) {
            actionWeChatBind.setValue("已关联");
        } else {
            actionWeChatBind.setValue("未关联");
        }
        actionAccount.setValue(userInfo.getUsername());
        if (!TextUtils.isEmpty(userInfo.getUserhead())) {

            Glide.with(this)
                    .load(userInfo.getUserhead())
                    .placeholder(R.mipmap.xd_android_setting_default_avatar)
                    .dontAnimate()
                    .into(ivAvatar);
        }
    }

    private void bindWeChat() {

    }

    /**
     * Runs only after the dialog's confirm button. Any server message is toasted, whatever the
     * code.
     */
    final void unBindWeChat() {
        String accessToken = App.getInstance().getAccessToken();
        SettingRetrofitInstance.getRetrofitInstance().create(SettingRestServiceV2.class).
                unBindWeChat(accessToken).enqueue(new Callback<ResultCodeResponse>() {
            @Override
            public void onResponse(Call<ResultCodeResponse> call, Response<ResultCodeResponse> response) {
                ResultCodeResponse result = response.body();
                if (isFinishing() || result == null) return;
                if (result.getMsg() != null) showToast(result.getMsg());
                // The row reads bandWX from the refreshed user info.
                if (result.getCode() == 200) getUserInfo();
            }

            @Override
            public void onFailure(Call<ResultCodeResponse> call, Throwable t) {
            }
        });
    }
}
