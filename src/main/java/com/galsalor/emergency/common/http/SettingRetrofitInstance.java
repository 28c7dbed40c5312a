/*
 * Returns the shared RetrofitUtil instance, so setting services use the same base URL, converter
 * and main-thread callbacks.
 */
package com.galsalor.emergency.common.http;

import retrofit2.Retrofit;

/**
 * 与 RetrofitUtil 使用同一个服务器
 */
public class SettingRetrofitInstance {
    public static Retrofit getRetrofitInstance() {
        return RetrofitUtil.getInstance();
    }
}
