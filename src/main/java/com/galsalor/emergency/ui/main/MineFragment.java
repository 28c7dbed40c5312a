/*
 * Shows the "mine" tab. It displays the user's nickname and avatar fetched from the server, plus
 * entries for settings, profile, orders and about. User info is requested with the app's access
 * token whenever the fragment resumes, and again when it becomes visible while resumed. A response
 * with code 200 caches the user in App and updates the views, and any other code shows the
 * server's message in a toast. The files entry only shows a placeholder toast.
 */
package com.galsalor.emergency.ui.main;

import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.galsalor.emergency.App;
import com.galsalor.emergency.R;
import com.galsalor.emergency.SettingRestServiceV2;
import com.galsalor.emergency.base.BaseFragment;
import com.galsalor.emergency.common.http.SettingRetrofitInstance;
import com.galsalor.emergency.model.UserInfo;
import com.galsalor.emergency.model.resp.UserInfoResp;
import com.galsalor.emergency.ui.mine.AboutUsActivity;
import com.galsalor.emergency.ui.mine.MyProfilesActivity;
import com.galsalor.emergency.ui.mine.OrdersActivity;
import com.galsalor.emergency.ui.mine.SettingsActivity;
import com.galsalor.emergency.ui.widget.CircleImageView;
import com.galsalor.emergency.ui.widget.actionLayout.ActionLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MineFragment extends BaseFragment {
    private static final String TAG = MineFragment.class.getSimpleName();
    private AppCompatImageView ivSettings;
    private CircleImageView civAvatar;
    private AppCompatTextView tvNickname;
    private ActionLayout alMyFiles;
    private ActionLayout alMyOrders;
    private ActionLayout alAbout;

    @Override
    protected int initContentView() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void initUIComponent() {
        ivSettings = findView(R.id.ivSettings);
        civAvatar = findView(R.id.civAvatar);
        tvNickname = findView(R.id.tvNickname);
        alMyFiles = findView(R.id.alMyFiles);
        alMyOrders = findView(R.id.alMyOrders);
        alAbout = findView(R.id.alAboutUs);
    }

    @Override
    protected void setListener() {
        ivSettings.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            startActivity(intent);
        });
        civAvatar.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), MyProfilesActivity.class);
            startActivity(intent);
        });
        alMyFiles.setOnClickListener(v -> {
            showToast("待开发");
        });
        alMyOrders.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), OrdersActivity.class);
            startActivity(intent);
        });
        alAbout.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), AboutUsActivity.class);
            startActivity(intent);
        });
    }

    @Override
    protected void processLogic() {

    }

    /**
     * Refetching on every resume means edits made on screens this tab opens show up when the user
     * comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        getUserInfo();
    }

    /**
     * Pager pages stay resumed while switching tabs, so this hint is the signal that fires when
     * the user moves to this tab.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed() && isVisibleToUser) {
            getUserInfo();
        }
    }

    private void getUserInfo() {
        String accessToken = App.getInstance().getAccessToken();
        // The request runs asynchronously, and Retrofit on Android delivers the callback on the
        // main thread.
        SettingRetrofitInstance.getRetrofitInstance().create(SettingRestServiceV2.class).getUserInfo(accessToken).enqueue(new Callback
                <UserInfoResp>() {
            @Override
            public void onResponse(Call<UserInfoResp> call, Response<UserInfoResp> response) {
                // The response is dropped if the host activity is gone or finishing, because the
                // views may no longer be valid.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                UserInfoResp resp = response.body();
                // Retrofit returns a null body for unsuccessful HTTP responses, and those are
                // ignored silently.
                if (resp == null) {
                    return;
                }
                int code = resp.getCode();
                String msg = resp.getMsg();
                // This is the application-level code carried in the body, separate from the HTTP
                // status.
                if (code == 200) {
                    UserInfo userInfo = resp.getUserInfo();
                    if (userInfo != null) {
                        setUserInfo(userInfo);
                    }
                } else {
                    showToast(msg);
                }
            }

            @Override
            public void onFailure(Call<UserInfoResp> call, Throwable t) {
                // A network failure only hides the loading indicator and shows no message.
                dismissLoading();
            }
        });
    }

    private void setUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        // The user is cached app-wide before the views are updated.
        App.getInstance().setUserInfo(userInfo);
        // A null or empty username shows the "未设置昵称" placeholder.
        if (!TextUtils.isEmpty(userInfo.getUsername())) {
            tvNickname.setText(userInfo.getUsername());
        } else {
            tvNickname.setText("未设置昵称");
        }
        // Without an avatar URL the current image is left unchanged.
        if (!TextUtils.isEmpty(userInfo.getUserhead())) {
            Glide.with(MineFragment.this)
                    .load(userInfo.getUserhead())
                    .placeholder(R.mipmap.xd_android_setting_default_avatar)
                    .dontAnimate()
                    .into(civAvatar);
        }
    }
}
