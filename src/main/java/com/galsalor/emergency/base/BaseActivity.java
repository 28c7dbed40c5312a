/*
 * Shared activity base that builds the screen through fixed hooks. It adds status bar styling,
 * toasts, one reusable loading dialog, a page counter for paged lists, and a single runtime
 * permission request at a time. EventBus registration happens only when a subclass declares an
 * @Subscribe method, and it is undone in onDestroy. checkPermission stores the permissions and the
 * listener, and onRequestPermissionsResult reads them back to report granted, denied or lost
 * permissions.
 */
package com.galsalor.emergency.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.galsalor.emergency.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的基类：onCreate 中依次调用 handleSavedInstanceState、getExtraParams、setContentView、
 * initUIComponent、setListener、processLogic。
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Request code matched in onRequestPermissionsResult; results arriving with any other code are
     * ignored by this class.
     */
    private static final int REQUEST_PERMISSIONS = 0x7f00;

    private ProgressDialog loadingDialog;
    /**
     * Zero before the first load, so the first addCurrentPage call requests page 1.
     */
    private int currentPage = 0;

    /**
     * Set together with permissionListener in checkPermission and read when the result arrives.
     */
    private Permissions[] checkingPermissions;
    private OnPermissionCheckedListener permissionListener;
    /**
     * Blocks a second system dialog until setCheckAgain is called, even after the first result has
     * arrived.
     */
    private boolean permissionAsked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before every subclass hook, so overrides of isStatusBarTranslucent and
        // getStatusBarColor cannot rely on fields those hooks set.
        initStatusBar();
        handleSavedInstanceState(savedInstanceState);
        getExtraParams();
        // A layout ID of 0 skips setContentView and leaves the subclass to set its own content.
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId());
        }
        initUIComponent();
        setListener();
        processLogic();
        // Registration comes after processLogic, so events posted while the hooks run are not
        // received by this activity.
        if (hasSubscriber()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Guarded so that activities without subscriber methods, which were never registered, are
        // not unregistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Closes a showing dialog so it does not outlive the activity's window.
        dismissLoading();
        super.onDestroy();
    }

    protected abstract int getLayoutResId();

    protected abstract void getExtraParams();

    protected abstract void initUIComponent();

    protected abstract void setListener();

    protected abstract void processLogic();

    protected void handleSavedInstanceState(Bundle savedInstanceState) {
    }

    protected boolean isStatusBarTranslucent() {
        return false;
    }

    protected int getStatusBarColor() {
        return ContextCompat.getColor(this, R.color.colorPrimary);
    }

    private void initStatusBar() {
        if (isStatusBarTranslucent()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            // In non-translucent mode this flag lets the window draw the status bar background,
            // which setStatusBarColor needs in order to take effect.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getStatusBarColor());
        }
    }

    /**
     * 状态栏使用深色图标
     */
    protected void statusBarLightMode(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // ORs in the flag so that system UI flags already set are kept.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private boolean hasSubscriber() {
        // Walks from the runtime class up to, but not including, BaseActivity, because
        // getDeclaredMethods only sees methods declared in each class itself. Any @Subscribe
        // method, of any visibility, makes this return true.
        for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected <T extends View> T findView(int id) {
        return findViewById(id);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public void showLoading(String msg, boolean cancelable) {
        // Once the activity is finishing, no dialog is shown and the call does nothing.
        if (isFinishing()) {
            return;
        }
        // One dialog is created lazily and reused, so repeated calls only update its message and
        // its cancelable flag.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setMessage(msg);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void resetPageInfo() {
        currentPage = 0;
    }

    /**
     * Pre-increment returns the new value: starting from 0, the first call returns 1 and the next
     * returns 2.
     */
    protected int addCurrentPage() {
        return ++currentPage;
    }

    /**
     * 上拉加载失败时退回一页，下次上拉仍取这一页
     */
    protected void reduceCurrentPage() {
        // There is no lower bound: calling this at 0 gives -1.
        currentPage--;
    }

    /**
     * 申请尚未获得的权限，结果通过 listener 返回
     */
    protected void checkPermission(Permissions[] permissions, OnPermissionCheckedListener listener) {
        // Collects only the permissions not yet granted, so permissions already held are never
        // requested again.
        List<String> lacking = new ArrayList<>();
        for (Permissions p : permissions) {
            if (ContextCompat.checkSelfPermission(this, p.getPermission()) != PackageManager.PERMISSION_GRANTED) {
                lacking.add(p.getPermission());
            }
        }
        // When nothing is missing, grantAll is called at once, with no dialog, even while
        // permissionAsked is set.
        if (lacking.isEmpty()) {
            listener.grantAll();
            return;
        }
        // If a request was already made and setCheckAgain has not been called, this returns
        // without ever notifying the listener.
        if (permissionAsked) {
            return;
        }
        permissionAsked = true;
        // Keeps the full array, not only the lacking entries, so the result handler rechecks every
        // permission passed in.
        checkingPermissions = permissions;
        permissionListener = listener;
        ActivityCompat.requestPermissions(this, lacking.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    /**
     * 允许下一次 checkPermission 再次弹出申请
     */
    protected void setCheckAgain() {
        permissionAsked = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results with another request code, or arriving with no pending listener, return early
        // and leave the stored state untouched.
        if (requestCode != REQUEST_PERMISSIONS || permissionListener == null) {
            return;
        }
        List<DeniedPermissions> denied = new ArrayList<>();
        List<Permissions> lost = new ArrayList<>();
        for (Permissions p : checkingPermissions) {
            // Rechecks the live grant state instead of reading grantResults, so permissions
            // granted before the request also count as granted.
            if (ContextCompat.checkSelfPermission(this, p.getPermission()) == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            // If a rationale would still be shown, the permission can be asked for again and goes
            // to the denied list. Otherwise it goes to the lost list.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, p.getPermission())) {
                denied.add(new DeniedPermissions(p));
            } else {
                lost.add(p);
            }
        }
        // The listener is cleared before the callback runs, so a checkPermission call made from
        // inside the callback can store a new listener without it being wiped.
        OnPermissionCheckedListener listener = permissionListener;
        permissionListener = null;
        // Denied takes priority. For example, if camera is denied but can be asked again and
        // location is refused for good, only denied with camera is called, and lostRequired is not
        // called.
        if (!denied.isEmpty()) {
            listener.denied(denied);
        } else if (!lost.isEmpty()) {
            listener.lostRequired(lost);
        } else {
            listener.grantAll();
        }
    }

    public interface OnPermissionCheckedListener {
        void grantAll();

        void denied(List<DeniedPermissions> deniedList);

        void lostRequired(List<Permissions> lostRequiredList);
    }
}
