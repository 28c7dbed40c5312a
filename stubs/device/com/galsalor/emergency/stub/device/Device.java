/*
 * Stand-in for the phone: runs the app in Robolectric with the stand-in server and takes typed commands.
 * It plays the part of the system for the app's activities (start, finish, results, back stack, rotation), of the
 * touch screen and keyboard, of the picture picker and camera, of the notification shade and of the push service
 * for broadcasts. Started by stubs/device/start.sh (see README).
 */
package com.galsalor.emergency.stub.device;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galsalor.emergency.R;
import com.galsalor.emergency.stub.server.StandInServer;
import com.galsalor.emergency.ui.entrance.LoginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class Device {
    private static final String HELP = "commands: tap <id|text> | type <id> <text> | enter <id> | back | texts"
            + " | swipe <id|text> <up|down|left|right> | pick <image file> | notification | shot <file.png>"
            + " | open <Activity> | push <ACTION> [KEY=value ...] | quit";
    /** A decoder's buffer: room for the largest frame the cameras send (under 4 KB for a 1280x720 picture). */
    private static final int FRAME_BUFFER = 64 * 1024;
    /** A swipe's moves, one a frame (16 ms), over 60% of the view. */
    private static final int SWIPE_MOVES = 12;

    /** A started screen, the request code its caller waits on (-1: none) and the orientation it was given. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        int orientation;

        Screen(ActivityController<? extends Activity> controller, int requestCode, int orientation) {
            this.controller = controller;
            this.requestCode = requestCode;
            this.orientation = orientation;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    private final Map<Integer, Notification> shownNotifications = new HashMap<>();
    private Application app;
    private int toastCount;
    private long last;
    /** The id of the latest notification shown (null: none). */
    private Integer latestNotificationId;
    /** The picker or camera the top screen waits on, and the request code of its result (null: none). */
    private Intent waiting;
    private int waitingRequestCode;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Device.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("[failed] " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
        // A phone's clock shows the real time, and it has H.264 and H.265 decoders (which draw nothing here).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        for (String mime : new String[]{MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_VIDEO_HEVC}) {
            ShadowMediaCodec.addDecoder(mime, new ShadowMediaCodec.CodecConfig(FRAME_BUFFER, FRAME_BUFFER, (in, out) -> out.put(in)));
        }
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
        last = System.nanoTime();
        while (true) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line != null && line.trim().equals("quit")) {
                break;
            }
            // A failure in the app or a command is printed, and the phone goes on.
            try {
                tick();
                settle();
                if (line != null && !line.trim().isEmpty()) {
                    command(line.trim());
                    shadowOf(Looper.getMainLooper()).idle();
                    settle();
                }
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
        server.stop();
    }

    /** The app's clock follows the real one, so delays and replies happen as on a phone. */
    private void tick() {
        long now = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
        last = now;
    }

    private void command(String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "tap": {
                View view = find(line.substring(4).trim());
                if (view == null) {
                    System.out.println("no such view");
                } else {
                    tap(view);
                }
                break;
            }
            case "swipe": {
                View view = words.length > 2 ? find(line.substring(6, line.lastIndexOf(' ')).trim()) : null;
                if (view == null) {
                    System.out.println("no such view");
                } else {
                    swipe(view, line.substring(line.lastIndexOf(' ') + 1));
                }
                break;
            }
            case "enter": {
                View view = find(words[1]);
                if (!(view instanceof EditText)) {
                    System.out.println("no such field");
                } else {
                    enter((EditText) view);
                }
                break;
            }
            case "pick": {
                File image = new File(line.substring(4).trim()).getAbsoluteFile();
                if (waiting == null) {
                    System.out.println("no picker waits");
                } else if (!image.isFile()) {
                    System.out.println("no such file");
                } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(waiting.getAction())) {
                    answer(Activity.RESULT_OK, new Intent().putExtra("data", BitmapFactory.decodeFile(image.getPath())));
                } else {
                    answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
                }
                break;
            }
            case "notification":
                openNotification();
                break;
            case "type": {
                View view = find(words[1]);
                if (!(view instanceof EditText)) {
                    System.out.println("no such field");
                } else {
                    ((EditText) view).setText(words.length > 2 ? words[2] : "");
                }
                break;
            }
            case "back": {
                View window = roots().get(0);
                if (waiting != null) {
                    answer(Activity.RESULT_CANCELED, null);
                } else if (window != top().getWindow().getDecorView()) {
                    // A dialog or pop-up over the screen takes the key.
                    window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                } else {
                    top().onBackPressed();
                }
                break;
            }
            case "texts":
                for (View root : roots()) {
                    printTexts(root);
                }
                break;
            case "shot": {
                View screen = top().getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                List<View> roots = roots();
                // The windows are drawn from the bottom up, each placed on the screen by its gravity and offsets.
                for (int i = roots.size() - 1; i >= 0; i--) {
                    View root = roots.get(i);
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
                    Rect frame = new Rect();
                    Gravity.apply(params.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, bitmap.getWidth(),
                            bitmap.getHeight()), params.x, params.y, frame);
                    canvas.save();
                    canvas.translate(frame.left, frame.top);
                    root.draw(canvas);
                    canvas.restore();
                }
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
            if (started == null) {
                Intent intent = shadowOf(app).getNextStartedActivity();
                if (intent != null) {
                    launch(intent, -1);
                    changed = true;
                }
            } else {
                shadowOf(app).getNextStartedActivity();
                launch(started.intent, started.requestCode);
                changed = true;
            }
            // A finished screen leaves the stack wherever it is; the one below it gets its result.
            boolean topFinished = !stack.isEmpty() && top().isFinishing();
            boolean removed = false;
            List<Screen> screens = new ArrayList<>(stack);
            for (int i = 0; i < screens.size(); i++) {
                Screen done = screens.get(i);
                if (!done.activity().isFinishing()) {
                    continue;
                }
                stack.remove(done);
                ShadowActivity shadow = shadowOf(done.activity());
                done.controller.pause().stop().destroy();
                if (i + 1 < screens.size() && done.requestCode >= 0) {
                    shadowOf(screens.get(i + 1).activity()).callOnActivityResult(done.requestCode, shadow.getResultCode(),
                            shadow.getResultIntent());
                }
                removed = true;
            }
            changed |= removed;
            if (stack.isEmpty()) {
                if (removed) {
                    System.out.println("[app closed]");
                }
                break;
            }
            if (topFinished) {
                stack.peek().controller.restart().resume().topActivityResumed(true);
                System.out.println("[screen] " + top().getClass().getSimpleName());
            }
            changed |= orient();
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!stack.isEmpty()) {
            for (View root : roots()) {
                computeScroll(root);
            }
        }
        report();
    }

    /**
     * The phone is held upright: it turns when the top screen asks for landscape, and back when it no longer does.
     * The screen gets the change as Android gives it (onConfigurationChanged with configChanges, else recreation).
     */
    private boolean orient() {
        boolean land = ActivityInfo.isFixedOrientationLandscape(top().getRequestedOrientation());
        int wanted = land ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        if (app.getResources().getConfiguration().orientation != wanted) {
            RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
            System.out.println("[turned] " + (land ? "landscape" : "portrait"));
        }
        if (stack.peek().orientation == wanted) {
            return false;
        }
        stack.peek().orientation = wanted;
        stack.peek().controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
        return true;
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
            if (requestCode >= 0 && (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())
                    || Intent.ACTION_PICK.equals(intent.getAction()) || Intent.ACTION_GET_CONTENT.equals(intent.getAction()))) {
                waiting = intent;
                waitingRequestCode = requestCode;
                System.out.println("[waiting] pick <image file>, or back");
            }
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
            stack.push(new Screen(Robolectric.buildActivity(type, intent).setup(), requestCode,
                    app.getResources().getConfiguration().orientation));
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
        for (StatusBarNotification sbn : notificationManager().getActiveNotifications()) {
            Notification n = sbn.getNotification();
            // A notification posted again under the same id is a new one.
            if (shownNotifications.put(sbn.getId(), n) != n) {
                latestNotificationId = sbn.getId();
                System.out.println("[notification] " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
    }

    /** Taps the latest shown notification, while it is shown: its content intent is sent, and auto-cancel removes it. */
    private void openNotification() throws PendingIntent.CanceledException {
        for (StatusBarNotification sbn : notificationManager().getActiveNotifications()) {
            Notification n = sbn.getNotification();
            if (latestNotificationId != null && sbn.getId() == latestNotificationId) {
                if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    notificationManager().cancel(sbn.getId());
                }
                if (n.contentIntent != null) {
                    n.contentIntent.send();
                }
                return;
            }
        }
        System.out.println("no notification");
    }

    /** Hands the waiting picker's or camera's answer to the screen that asked. */
    private void answer(int resultCode, Intent data) {
        Intent asked = waiting;
        waiting = null;
        System.out.println("[answered] " + asked.getAction());
        shadowOf(top()).callOnActivityResult(waitingRequestCode, resultCode, data);
    }

    /**
     * A finger's tap: it lands on the view or its nearest clickable parent, a row of a list is clicked as a row
     * (its item click), and a disabled view takes no tap.
     */
    private static void tap(View view) {
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View && !(target.getParent() instanceof AdapterView)) {
            target = (View) target.getParent();
        }
        if (!target.isEnabled()) {
            System.out.println("disabled");
        } else if (!target.isClickable() && target.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            list.performItemClick(target, position, list.getItemIdAtPosition(position));
        } else {
            target.performClick();
        }
    }

    /**
     * A finger's down, moves (one a frame) and up across the middle of the view, over 60% of its width or height,
     * dispatched to its window as the touch screen does.
     */
    private void swipe(View view, String direction) throws InterruptedException {
        float dx = direction.equals("left") ? -0.6f : direction.equals("right") ? 0.6f : 0;
        float dy = direction.equals("up") ? -0.6f : direction.equals("down") ? 0.6f : 0;
        if (dx == 0 && dy == 0) {
            System.out.println("swipe up, down, left or right");
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() * (1 - dx) / 2;
        float y = at[1] + view.getHeight() * (1 - dy) / 2;
        View window = view.getRootView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= SWIPE_MOVES; i++) {
            Thread.sleep(16);
            tick();
            x += dx * view.getWidth() / SWIPE_MOVES;
            y += dy * view.getHeight() / SWIPE_MOVES;
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The keyboard's action key on the field being typed in: the field's IME action where it declares one, else (or
     * when its listener does not take the action, as TextView does) Enter down and up to the focused field.
     */
    private static void enter(EditText field) {
        field.requestFocus();
        int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        TextView.OnEditorActionListener listener = shadowOf(field).getOnEditorActionListener();
        if (action != EditorInfo.IME_ACTION_UNSPECIFIED && action != EditorInfo.IME_ACTION_NONE && listener != null
                && listener.onEditorAction(field, action, null)) {
            return;
        }
        field.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private Activity top() {
        return stack.peek().activity();
    }

    /** The windows to look in, topmost first: the dialogs and pop-ups shown over the current screen, then the screen. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        View screen = top().getWindow().getDecorView();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0 && windows.get(i) != screen; i--) {
            View window = windows.get(i);
            if (window.isShown() && window.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) window.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                roots.add(window);
            }
        }
        roots.add(screen);
        return roots;
    }

    /** The view on screen with that id name, or showing that text, in the topmost window that has one. */
    private View find(String key) {
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        for (View root : roots()) {
            View view = id != 0 ? findOnScreen(root, v -> v.getId() == id) : null;
            if (view == null) {
                view = findOnScreen(root, v -> v instanceof TextView && key.equals(String.valueOf(((TextView) v).getText())));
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

    private static View findOnScreen(View view, Predicate<View> wanted) {
        if (!onScreen(view)) {
            return null;
        }
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findOnScreen(((ViewGroup) view).getChildAt(i), wanted);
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
