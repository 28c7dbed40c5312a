/*
 * Robolectric tests for how the app handles push broadcasts. A custom message with an extra posts
 * a notification on a channel named by its sound, and the notification opens the live view for the
 * sent terminal. A message without an extra posts nothing, and an opened notification brings up
 * the message page of MainActivity. One test also checks that the registration id the app keeps
 * under RegId is sent in the login form. Each push is a broadcast followed by idling the main
 * looper, so the receiver has run before the asserts.
 */
package com.galsalor.emergency.receiver;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.galsalor.emergency.R;
import com.galsalor.emergency.ServerRule;
import com.galsalor.emergency.model.MonitorItem;
import com.galsalor.emergency.ui.entrance.LoginActivity;
import com.galsalor.emergency.ui.main.MainActivity;
import com.galsalor.emergency.ui.video.MultiChannelActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    private void push(String action, String extra) {
        // setPackage limits delivery to this app's own receivers.
        Intent intent = new Intent("cn.jpush.android.intent." + action).setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.TITLE", "报警").putExtra("cn.jpush.android.MESSAGE", "中山路旗舰店报警");
        // The extra is added only when given, so passing null exercises the no-extra path.
        app.sendBroadcast(extra == null ? intent : intent.putExtra("cn.jpush.android.EXTRA", extra));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registrationIdGoesWithTheNextLogin() throws Exception {
        // Idles first so that work queued at startup has run before the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        String regId = app.getSharedPreferences("RegId", 0).getString("RegId", null);
        assertNotNull(regId);
        // a bare server on the app's port keeps the login form
        String[] form = new String[1];
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 18086), 0);
        http.createContext("/", ex -> {
            form[0] = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            // Length -1 sends no body; the failing login that follows does not matter to this
            // test.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        http.start();
        try {
            LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
            ((EditText) activity.findViewById(R.id.login_phone_edit)).setText("13800000000");
            ((EditText) activity.findViewById(R.id.login_pass_edit)).setText("123456");
            activity.findViewById(R.id.login_btnLogin).performClick();
            // Polls the main looper until the request body has arrived on the server thread.
            ServerRule.waitUntil(() -> form[0] != null);
        } finally {
            // Stopped in finally, so the port is freed even when the wait fails.
            http.stop(0);
        }
        // The body is the failure message, so a mismatch shows what was actually sent.
        assertTrue(form[0], form[0].contains("registrationId=" + regId));
    }

    @Test
    public void customMessageNotifiesWithItsSoundAndOpensTheLiveView() {
        push("MESSAGE_RECEIVED", "{\"sound\":\"alarming\",\"terminalID\":\"101\",\"terminalName\":\"中山路旗舰店\",\"terminalState\":\"1\"}");
        Notification notification = shadowOf(manager).getNotification(2);
        assertEquals("alarming", notification.getChannelId());
        // The channel's sound must be the raw resource named by the sound field of the extra.
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.alarming),
                manager.getNotificationChannel("alarming").getSound());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MultiChannelActivity.class.getName(), open.getComponent().getClassName());
        MonitorItem item = (MonitorItem) open.getSerializableExtra("monitor_item");
        assertEquals(101, item.getId());
        assertEquals("中山路旗舰店", item.getName());
        assertEquals(4, item.getState());
    }

    @Test
    public void messageWithoutExtraPostsNothing() {
        push("MESSAGE_RECEIVED", null);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void openedNotificationShowsTheMessagePage() {
        push("NOTIFICATION_OPENED", null);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra(MainActivity.SHOW, 0));
        // SINGLE_TOP lets a MainActivity already on top receive the intent instead of a new copy
        // being started.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
    }
}
