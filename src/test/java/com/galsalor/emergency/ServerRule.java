package com.galsalor.emergency;

import android.net.Uri;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.galsalor.emergency.common.http.SettingRetrofitInstance;
import com.galsalor.emergency.common.util.MD5;
import com.galsalor.emergency.model.resp.SignInResponse;
import com.galsalor.emergency.stub.server.StandInServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a fresh stand-in server for each test on the port of R.string.server_url, and cleans up
 * the process-wide state (Glide, sticky events) afterwards.
 */
public class ServerRule extends ExternalResource {
    private StandInServer server;

    @Override
    protected void before() {
        server = new StandInServer(Uri.parse(App.getInstance().getString(R.string.server_url)).getPort());
        server.start();
    }

    @Override
    protected void after() {
        server.stop();
        Glide.tearDown();
        EventBus.getDefault().removeAllStickyEvents();
    }

    public StandInServer server() {
        return server;
    }

    /**
     * Logs in through the app's own REST interface and keeps the token in App, as LoginActivity does.
     */
    public String login(String loginName, String password) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        try {
            SignInResponse resp = SettingRetrofitInstance.getRetrofitInstance().create(SignInRestServiceV2.class)
                    .login(loginName, MD5.getMD5(loginName + MD5.getMD5(password) + timestamp), "test-device", 2,
                            timestamp, null).execute().body();
            App.getInstance().setAccessToken(resp.getData().getToken());
            return resp.getData().getToken();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public String loginDefaultUser() {
        return login("13800000000", "123456");
    }

    /**
     * Runs the main looper until the condition holds (replies arrive from OkHttp's threads), or fails after 10 s.
     */
    public static void waitUntil(BooleanSupplier condition) {
        // Counts real sleeps, whatever the clocks of the app say.
        for (int i = 0; ; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (i == 1000) {
                fail("condition not met within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
