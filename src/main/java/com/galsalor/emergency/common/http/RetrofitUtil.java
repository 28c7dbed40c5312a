/*
 * Lazily builds and caches one shared Retrofit instance with Gson conversion and callbacks posted
 * to the main thread. The method is synchronized, so concurrent callers share a single build.
 */
package com.galsalor.emergency.common.http;

import android.os.Handler;
import android.os.Looper;

import com.galsalor.emergency.App;
import com.galsalor.emergency.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 应用服务器的 Retrofit 实例；服务器地址取自 R.string.server_url
 */
public class RetrofitUtil {
    private static Retrofit retrofit;

    public static synchronized Retrofit getInstance() {
        String baseUrl = App.getInstance().getString(R.string.server_url);
        // The URL string is read on every call, and the instance is rebuilt whenever it differs.
        // Services created from an earlier instance keep that instance's base URL.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    // 回调在主线程执行
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
        }
        return retrofit;
    }
}
