package com.galsalor.emergency.ui.entrance;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.galsalor.emergency.App;
import com.galsalor.emergency.R;
import com.galsalor.emergency.ServerRule;
import com.galsalor.emergency.ui.main.MainActivity;
import com.galsalor.emergency.ui.mine.UserAgreementActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private LoginActivity open() {
        return Robolectric.setupActivity(LoginActivity.class);
    }

    private void login(LoginActivity activity, String name, String password) {
        ((EditText) activity.findViewById(R.id.login_phone_edit)).setText(name);
        ((EditText) activity.findViewById(R.id.login_pass_edit)).setText(password);
        activity.findViewById(R.id.login_btnLogin).performClick();
    }

    @Test
    public void rightPasswordOpensHome() {
        LoginActivity activity = open();
        login(activity, "13800000000", "123456");
        ServerRule.waitUntil(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(App.getInstance().getAccessToken() != null);
    }

    @Test
    public void wrongPasswordStaysWithServerMessage() {
        LoginActivity activity = open();
        login(activity, "13800000000", "654321");
        ServerRule.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(App.getInstance().getAccessToken());
    }

    @Test
    public void emptyFieldsToastAndSendNothing() {
        LoginActivity activity = open();
        login(activity, " ", "123456");
        assertEquals("要输入帐号哦", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        login(activity, "13800000000", "");
        assertEquals("要输入密码哦", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(App.getInstance().getAccessToken());
    }

    @Test
    public void rememberedAccountIsFilledInNextTime() {
        LoginActivity activity = open();
        activity.findViewById(R.id.ll_remember).performClick();
        login(activity, "13800000000", "123456");
        ServerRule.waitUntil(activity::isFinishing);
        LoginActivity next = open();
        assertTrue(next.findViewById(R.id.ll_remember).isSelected());
        assertEquals("13800000000", ((EditText) next.findViewById(R.id.login_phone_edit)).getText().toString());
        assertEquals("123456", ((EditText) next.findViewById(R.id.login_pass_edit)).getText().toString());
    }

    @Test
    public void eyeShowsAndHidesPassword() {
        LoginActivity activity = open();
        EditText password = activity.findViewById(R.id.login_pass_edit);
        activity.findViewById(R.id.login_ivSeePassword).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        activity.findViewById(R.id.login_ivSeePassword).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    private DialogFragment termsAfterTwoSeconds(LoginActivity activity) {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("用户协议");
    }

    @Test
    public void agreeingToTermsIsStored() {
        LoginActivity activity = open();
        DialogFragment terms = termsAfterTwoSeconds(activity);
        terms.getView().findViewById(R.id.terms_agreement).performClick();
        assertEquals(UserAgreementActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        terms.getView().findViewById(R.id.terms_agree).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("用户协议"));
        assertNull(termsAfterTwoSeconds(open()));
    }

    @Test
    public void disagreeingToTermsClosesTheScreen() {
        LoginActivity activity = open();
        termsAfterTwoSeconds(activity).getView().findViewById(R.id.terms_disagree).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(termsAfterTwoSeconds(open()) != null);
    }
}
