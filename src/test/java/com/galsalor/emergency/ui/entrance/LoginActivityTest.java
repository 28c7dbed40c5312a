/*
 * Robolectric tests of the login screen against the per-test server started by ServerRule. A right
 * password opens MainActivity and stores a token; empty fields and a wrong password keep the
 * screen; and a remembered account is filled in next time. The terms dialog tests drive the main
 * looper two seconds forward and find the dialog by its tag. They check that it keeps coming back
 * until agreed and does not appear while the activity is stopped. Replies come on other threads,
 * so asserts that follow a request wait with ServerRule.waitUntil.
 */
package com.galsalor.emergency.ui.entrance;

import android.Manifest;
import android.support.v4.app.DialogFragment;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static LoginActivity login(String name, String password) {
        return login(name, password, false);
    }

    /**
     * Returns right after the tap, before any reply, so callers wait for its effect. When asked,
     * the remember toggle is tapped before typing.
     */
    private static LoginActivity login(String name, String password, boolean remember) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        if (remember) {
            activity.findViewById(R.id.ll_remember).performClick();
        }
        ((EditText) activity.findViewById(R.id.login_phone_edit)).setText(name);
        ((EditText) activity.findViewById(R.id.login_pass_edit)).setText(password);
        activity.findViewById(R.id.login_btnLogin).performClick();
        return activity;
    }

    @Test
    public void rightPasswordOpensHome() {
        LoginActivity activity = login("13800000000", "123456");
        // The activity finishes only after the success reply is handled.
        ServerRule.waitUntil(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(App.getInstance().getAccessToken());
    }

    @Test
    public void emptyFieldsSendNothingAndWrongPasswordStays() {
        // A blank name counts as empty. These two checks need no wait, because the toast appears
        // at once without a request.
        login(" ", "123456");
        assertEquals("要输入帐号哦", ShadowToast.getTextOfLatestToast());
        login("13800000000", "");
        assertEquals("要输入密码哦", ShadowToast.getTextOfLatestToast());
        LoginActivity activity = login("13800000000", "654321");
        ServerRule.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertNull(App.getInstance().getAccessToken());
    }

    @Test
    public void rememberedAccountIsFilledInNextTime() {
        LoginActivity activity = login("13800000000", "123456", true);
        ServerRule.waitUntil(activity::isFinishing);
        // A new activity reads the saved settings during setup.
        LoginActivity next = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(next.findViewById(R.id.ll_remember).isSelected());
        assertEquals("13800000000", ((EditText) next.findViewById(R.id.login_phone_edit)).getText().toString());
        assertEquals("123456", ((EditText) next.findViewById(R.id.login_pass_edit)).getText().toString());
    }

    private static DialogFragment termsAfterTwoSeconds(LoginActivity activity) {
        // Runs tasks due within the next 2 s, long enough for the terms dialog to appear; returns
        // null when it is not showing.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("用户协议");
    }

    @Test
    public void termsAskUntilAgreed() {
        LoginActivity first = Robolectric.setupActivity(LoginActivity.class);
        termsAfterTwoSeconds(first).getView().findViewById(R.id.terms_disagree).performClick();
        assertTrue(first.isFinishing());
        // Not agreed yet, so a new activity asks again.
        LoginActivity second = Robolectric.setupActivity(LoginActivity.class);
        DialogFragment terms = termsAfterTwoSeconds(second);
        // The agreement link opens the document but leaves the dialog in place for the next tap.
        terms.getView().findViewById(R.id.terms_agreement).performClick();
        assertEquals(UserAgreementActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        terms.getView().findViewById(R.id.terms_agree).performClick();
        // After agreeing, no dialog shows on this activity, and a fresh activity no longer asks.
        assertNull(termsAfterTwoSeconds(second));
        assertNull(termsAfterTwoSeconds(Robolectric.setupActivity(LoginActivity.class)));
    }

    @Test
    public void termsLeftBeforeTheyShowAppearOnReturn() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // Stopped before the 2 s pass, so the dialog must not appear while the screen is hidden.
        controller.pause().stop();
        assertNull(termsAfterTwoSeconds(controller.get()));
        // Once resumed, the dialog shows after another 2 s.
        controller.restart().start().resume();
        assertNotNull(termsAfterTwoSeconds(controller.get()));
    }
}
