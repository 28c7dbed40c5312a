/*
 * Covers the profile screens against the test server with the default user logged in: loading a
 * user that is not cached, uploading a cropped avatar, changing the nickname, changing the
 * password behind an SMS code, unlinking WeChat, and logging out. profiles() fetches the user
 * through Retrofit with a blocking call and caches it in App before it starts MyProfilesActivity.
 * Each screen that is launched is taken from the shadow's started-intent queue and rebuilt with
 * Robolectric so the flow can go on. Results go back through receiveResult. Server state is then
 * checked by reading the user info again or by trying a login.
 */
package com.galsalor.emergency.ui.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.galsalor.emergency.App;
import com.galsalor.emergency.R;
import com.galsalor.emergency.ServerRule;
import com.galsalor.emergency.SettingRestServiceV2;
import com.galsalor.emergency.SignInRestServiceV2;
import com.galsalor.emergency.common.http.SettingRetrofitInstance;
import com.galsalor.emergency.common.util.MD5;
import com.galsalor.emergency.model.resp.UserInfoResp;
import com.galsalor.emergency.ui.entrance.LoginActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void login() {
        server.loginDefaultUser();
    }

    /**
     * The call blocks on the test thread through execute() and returns the whole response body,
     * including its code, which the logout test reads.
     */
    private static UserInfoResp userInfo() throws Exception {
        return SettingRetrofitInstance.getRetrofitInstance().create(SettingRestServiceV2.class)
                .getUserInfo(App.getInstance().getAccessToken()).execute().body();
    }

    /** The Mine tab caches the user before the profile opens. */
    private static MyProfilesActivity profiles() throws Exception {
        App.getInstance().setUserInfo(userInfo().getUserInfo());
        return Robolectric.setupActivity(MyProfilesActivity.class);
    }

    /**
     * Each profile row has its own action_value TextView, so the row is found first and its value
     * looked up inside it.
     */
    private static String value(Activity activity, int row) {
        return ((TextView) activity.findViewById(row).findViewById(R.id.action_value)).getText().toString();
    }

    private static void toast(String text) {
        // Toasts come from asynchronous responses, so this waits until the latest toast matches
        // the expected text.
        ServerRule.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Takes the next started intent from the source activity, checks its target class and builds
     * that activity from the same intent, so the screen sees the extras it was sent.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static int loginCode(String password) throws Exception {
        // The password is sent as MD5(phone + MD5(password) + "1"). The method returns the
        // response code, and the tests treat 200 as a successful login.
        return SettingRetrofitInstance.getRetrofitInstance().create(SignInRestServiceV2.class).login("13800000000",
                MD5.getMD5("13800000000" + MD5.getMD5(password) + "1"), "t", 2, "1", null).execute().body().getCode();
    }

    @Test
    public void uncachedUserIsFetched() throws Exception {
        App.getInstance().setUserInfo(userInfo().getUserInfo());
        // The user is fetched and then cleared from the cache, so the profile screen has nothing
        // cached and has to load the name and account on its own.
        App.getInstance().setUserInfo(null);
        MyProfilesActivity activity = Robolectric.setupActivity(MyProfilesActivity.class);
        ServerRule.waitUntil(() -> "张三".equals(value(activity, R.id.actionName)));
        assertEquals("13800000000", value(activity, R.id.actionAccount));
    }

    @Test
    public void pickedAvatarIsCroppedAndServedAsTheNewUserhead() throws Exception {
        // Both storage permissions are granted up front, so choosing the album goes straight to
        // the pick intent without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyProfilesActivity activity = profiles();
        activity.findViewById(R.id.rlAvatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser is looked up with the framework FragmentManager under the tag "拍照", after
        // the idle has let it attach.
        activity.getFragmentManager().findFragmentByTag("拍照").getView().findViewById(R.id.photo_album).performClick();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 60×40 PNG in the cache dir stands for the gallery choice and is returned as the
            // pick result's data URI.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        toast("头像修改成功");
        byte[] served = new URL(userInfo().getUserInfo().getUserhead()).openStream().readAllBytes();
        Bitmap avatar = BitmapFactory.decodeByteArray(served, 0, served.length);
        // The served image is 40×40, so the 60×40 picture was cut to a square the size of its
        // shorter side before upload.
        assertEquals(40, avatar.getWidth());
        assertEquals(40, avatar.getHeight());
    }

    @Test
    public void nicknameIsChangedOnTheServer() throws Exception {
        MyProfilesActivity activity = profiles();
        activity.findViewById(R.id.actionName).performClick();
        IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        ChangeNameActivity change = Robolectric.buildActivity(ChangeNameActivity.class, edit.intent).setup().get();
        EditText content = change.findViewById(R.id.edtContent);
        assertEquals("张三", content.getText().toString());
        // Input of only spaces counts as empty and gets the "请输入内容" toast, so the value is trimmed
        // before it is checked.
        content.setText("  ");
        change.findViewById(R.id.tvSave).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        content.setText("李四");
        change.findViewById(R.id.tvSave).performClick();
        toast("修改成功");
        // One simulated second lets the delayed finish run after the success toast.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(change.isFinishing());
        // The result of the edit screen is handed to the profile as its activity result, which
        // updates the name row.
        shadowOf(activity).receiveResult(edit.intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals("李四", value(activity, R.id.actionName));
        assertEquals("李四", userInfo().getUserInfo().getNickname());
    }

    @Test
    public void passwordIsChangedAfterTheSmsCode() throws Exception {
        String[] sms = new String[1];
        // The SMS gateway hook keeps the text of the last message; the code is taken from it by
        // removing every non-digit.
        server.server().setSmsGateway((phone, text) -> sms[0] = text);
        MyProfilesActivity profiles = profiles();
        profiles.findViewById(R.id.actionModifyPwd).performClick();
        VerificationCodeActivity verify = next(profiles, VerificationCodeActivity.class);
        verify.findViewById(R.id.btnSendCode).performClick();
        toast("验证码已发送");
        String code = sms[0].replaceAll("\\D", "");
        EditText edtCode = verify.findViewById(R.id.edtCode);
        // The wrong code is chosen so that it always differs from the real one: 111111 when the
        // real code is 000000, and 000000 otherwise.
        edtCode.setText(code.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.btnNext).performClick();
        toast("验证码错误");
        edtCode.setText(code);
        verify.findViewById(R.id.btnNext).performClick();
        ServerRule.waitUntil(verify::isFinishing);
        ChangePasswordActivity change = next(verify, ChangePasswordActivity.class);
        EditText pwd = change.findViewById(R.id.edtPwd);
        // " 12345 " is rejected although it has 7 characters. Trimmed it has 5, which is below the
        // 6 to 20 range, so the length check runs on the trimmed text.
        pwd.setText(" 12345 ");
        change.findViewById(R.id.btnSubmit).performClick();
        assertEquals("密码位数在6-20之间", ShadowToast.getTextOfLatestToast());
        pwd.setText("abcdef");
        change.findViewById(R.id.btnSubmit).performClick();
        toast("密码修改成功");
        // The new password logs in with 200, and the old one no longer does.
        assertEquals(200, loginCode("abcdef"));
        assertNotEquals(200, loginCode("123456"));
    }

    @Test
    public void weChatUnlinkClearsTheBinding() throws Exception {
        MyProfilesActivity activity = profiles();
        // 取消 keeps the link, 解除关联 asks the server
        for (int button : new int[]{R.id.dialog_negative, R.id.dialog_confirm}) {
            // On the first pass the negative button is pressed, and the link must still read "已关联"
            // when the second pass starts.
            assertEquals("已关联", value(activity, R.id.actionWeChatBind));
            activity.findViewById(R.id.actionWeChatBind).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("解除关联")).getView()
                    .findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        toast("解除关联成功");
        ServerRule.waitUntil(() -> "未关联".equals(value(activity, R.id.actionWeChatBind)));
        // Both the server and the user cached in App must show the link removed.
        assertFalse(userInfo().getUserInfo().getBandWX());
        // a reopened profile shows the cached user
        assertFalse(App.getInstance().getUserInfo().getBandWX());
    }

    @Test
    public void logoutEndsTheTokenAndOpensLogin() throws Exception {
        MyProfilesActivity activity = profiles();
        for (int button : new int[]{R.id.dialog_confirm, R.id.dialog_negative}) {
            // On its second pass this check shows the first button (dialog_confirm) left the
            // profile open; the second button then logs out.
            assertFalse(activity.isFinishing());
            activity.findViewById(R.id.btnLogout).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // 暂时不退出 stays, 狠心退出 logs out
            ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("注销")).getView()
                    .findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ServerRule.waitUntil(activity::isFinishing);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // CLEAR_TASK in the login intent removes the screens behind it.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // After logout the old token is refused with 401.
        assertEquals(401, userInfo().getCode());
    }
}
