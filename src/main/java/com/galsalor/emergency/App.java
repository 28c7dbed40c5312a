/*
 * Application singleton that keeps the signed-in session in memory: the access token, the cached
 * user info, and the user ID and account name copied from that info. The static instance is
 * assigned in onCreate, so getInstance returns null before the application is created. Push
 * registration is started at the same point.
 */
package com.galsalor.emergency;

import android.app.Application;
import android.content.Context;

import com.galsalor.emergency.model.UserInfo;

import cn.jpush.android.api.JPushInterface;

public class App extends Application {
    private static App instance;

    private String accessToken;
    private UserInfo userInfo;
    private String userId;
    private String userName;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        JPushInterface.init(this);
    }

    /**
     * 极光推送的注册ID，由 MyReceiver 收到注册广播时写入
     */
    public String getRegId() {
        // Reads from a private preferences file named "RegId" and returns null until that key has
        // been written.
        return getSharedPreferences("RegId", Context.MODE_PRIVATE).getString("RegId", null);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * 缓存用户信息；用户ID和帐号保留到下一次登录的用户信息
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        // A null argument clears the cached info but keeps the previous user ID and name.
        if (userInfo != null) {
            userId = userInfo.getUserid();
            userName = userInfo.getUsername();
        }
    }

    public String getUserId_2() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
