/*
 * Stand-in for the phone: runs the app in Robolectric with the stand-in server and takes typed commands.
 * It plays the part of the system for the app's activities (start, finish, results, back stack) and of the
 * push service for broadcasts. Started by stubs/device/start.sh (see README).
 */
package com.galsalor.emergency.stub.device;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galsalor.emergency.R;
import com.galsalor.emergency.stub.server.StandInServer;
import com.galsalor.emergency.ui.entrance.LoginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class Device {
    private static final String HELP = "commands: tap <id|text> | type <id> <text> | back | texts | shot <file.png>"
            + " | open <Activity> | push <ACTION> [KEY=value ...] | quit";

    /** A started screen and the request code its caller waits on (-1: none). */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    private final Set<Integer> seenNotifications = new HashSet<>();
    private Application app;
    private int toastCount;

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(Device.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
        StandInServer server = new StandInServer(Uri.parse(app.getString(R.string.server_url)).getPort());
        server.start();
        System.out.println("stand-in server at " + server.baseUrl());
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.put(line);
                }
            } catch (Exception ignored) {
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        launch(new Intent(app, LoginActivity.class), -1);
        System.out.println(HELP);
        long last = System.nanoTime();
        while (true) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            // The app's clock follows the real one, so delays and replies happen as on a phone.
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
            settle();
            if (line == null || line.trim().isEmpty()) {
                continue;
            }
            if (line.trim().equals("quit")) {
                break;
            }
            try {
                command(line.trim());
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            settle();
        }
        server.stop();
    }

    private void command(String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "tap": {
                View view = find(line.substring(4).trim());
                if (view == null) {
                    System.out.println("no such view");
                } else {
                    view.performClick();
                }
                break;
            }
            case "type": {
                View view = find(words[1]);
                if (!(view instanceof EditText)) {
                    System.out.println("no such field");
                } else {
                    ((EditText) view).setText(words.length > 2 ? words[2] : "");
                }
                break;
            }
            case "back":
                Dialog dialog = topDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top().onBackPressed();
                }
                break;
            case "texts":
                for (View root : roots()) {
                    printTexts(root);
                }
                break;
            case "shot": {
                View root = roots().get(0);
                Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                        Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(words[1])) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + words[1]);
                break;
            }
            case "open":
                openScreen(words[1]);
                break;
            case "push":
                push(line.split("\\s+"));
                break;
            default:
                System.out.println(HELP);
        }
    }

    private void openScreen(String name) {
        for (ActivityInfo info : registeredActivities()) {
            if (info.name.equals(name) || info.name.endsWith("." + name)) {
                top().startActivity(new Intent().setComponent(new ComponentName(app, info.name)));
                return;
            }
        }
        System.out.println("no such screen");
    }

    private ActivityInfo[] registeredActivities() {
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends a push broadcast as the push service does: cn.jpush.android.intent.ACTION with cn.jpush.android.KEY extras. */
    private void push(String[] words) {
        Intent intent = new Intent("cn.jpush.android.intent." + words[1]).setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtras(new Bundle());
        for (int i = 2; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            intent.putExtra("cn.jpush.android." + words[i].substring(0, eq), words[i].substring(eq + 1));
        }
        app.sendBroadcast(intent);
    }

    /** Plays the system: starts the screens the app asked for, ends finished ones, and reports what changed. */
    private void settle() {
        for (boolean changed = true; changed; ) {
            changed = false;
            ShadowActivity.IntentForResult started = stack.isEmpty() ? null
                    : shadowOf(top()).getNextStartedActivityForResult();
            if (started == null && !stack.isEmpty()) {
                Intent intent = shadowOf(app).getNextStartedActivity();
                if (intent != null) {
                    launch(intent, -1);
                    changed = true;
                }
            } else if (started != null) {
                shadowOf(app).getNextStartedActivity();
                launch(started.intent, started.requestCode);
                changed = true;
            }
            while (!stack.isEmpty() && top().isFinishing()) {
                Screen done = stack.pop();
                ShadowActivity shadow = shadowOf(done.activity());
                done.controller.pause().stop().destroy();
                if (stack.isEmpty()) {
                    System.out.println("[app closed]");
                    return;
                }
                if (done.requestCode >= 0) {
                    shadowOf(top()).callOnActivityResult(done.requestCode, shadow.getResultCode(), shadow.getResultIntent());
                }
                stack.peek().controller.restart().resume().topActivityResumed(true);
                System.out.println("[screen] " + top().getClass().getSimpleName());
                changed = true;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!stack.isEmpty()) {
            for (View root : roots()) {
                computeScroll(root);
            }
        }
        report();
    }

    /** Moves scrolling views (a page change) on, as drawing a frame does on a phone. */
    private static void computeScroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                computeScroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void launch(Intent intent, int requestCode) {
        if (intent.getComponent() == null) {
            System.out.println("[intent] " + intent);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.pop().controller.pause().stop().destroy();
            }
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && !stack.isEmpty()
                && top().getClass().getName().equals(intent.getComponent().getClassName())) {
            stack.peek().controller.newIntent(intent);
            return;
        }
        if (!stack.isEmpty()) {
            stack.peek().controller.pause().stop();
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.push(new Screen(Robolectric.buildActivity(type, intent).setup(), requestCode));
            System.out.println("[screen] " + type.getSimpleName());
        } catch (ClassNotFoundException e) {
            System.out.println("[no such screen] " + intent.getComponent().getClassName());
        } catch (RuntimeException e) {
            // As on a phone, a screen that crashes while opening is gone and the one below it shows again.
            System.out.println("[crash] " + e);
            if (!stack.isEmpty()) {
                stack.peek().controller.restart().resume().topActivityResumed(true);
            }
        }
    }

    private void report() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        if (toastCount < toasts.size()) {
            toastCount = toasts.size();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        for (StatusBarNotification sbn : manager.getActiveNotifications()) {
            if (seenNotifications.add(sbn.getId())) {
                Notification n = sbn.getNotification();
                System.out.println("[notification] " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    private Activity top() {
        return stack.peek().activity();
    }

    private Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The windows to look in, topmost first: a showing dialog, then the current screen. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = topDialog();
        if (dialog != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    private View find(String key) {
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        for (View root : roots()) {
            View view = id != 0 ? root.findViewById(id) : null;
            if (view == null) {
                view = findByText(root, key);
            }
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** Shown and inside the window, not on a page scrolled off the screen. */
    private static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private View findByText(View view, String text) {
        if (!onScreen(view)) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            // A label inside a row is tapped through the nearest clickable parent.
            View target = view;
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            return target.isClickable() ? target : view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void printTexts(View view) {
        if (!onScreen(view)) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                    ? app.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println("  " + (name.isEmpty() ? "" : name + ": ") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
