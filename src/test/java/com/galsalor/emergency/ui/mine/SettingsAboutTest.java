/*
 * Checks that the settings screen toasts the chosen no-disturbing time range, and that the about
 * screen shows its fixed texts, loads the hotline from the server and opens the user agreement.
 */
package com.galsalor.emergency.ui.mine;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.galsalor.emergency.R;
import com.galsalor.emergency.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void noDisturbingTimeIsToasted() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        activity.findViewById(R.id.cav_no_disturbing_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("免打扰时段");
        android.widget.TimePicker start = picker.getView().findViewById(R.id.time_picker_start);
        android.widget.TimePicker end = picker.getView().findViewById(R.id.time_picker_end);
        start.setHour(8);
        start.setMinute(5);
        end.setHour(22);
        end.setMinute(0);
        picker.getView().findViewById(R.id.time_picker_ok).performClick();
        // Hours and minutes are joined with no zero padding: 8 and 5 become "8:5", and 22 and 0
        // become "22:0".
        assertEquals("8:5 - 22:0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsVersionAndServerInfo() {
        // Only this test logs in, because the hotline comes from a server request.
        server.loginDefaultUser();
        AboutUsActivity activity = Robolectric.setupActivity(AboutUsActivity.class);
        TextView hotLine = activity.findViewById(R.id.tvHotLine);
        assertEquals("版本：V1.0.0", ((TextView) activity.findViewById(R.id.tvVersion)).getText().toString());
        // The version text is set when the screen is built, but the hotline arrives later, so the
        // test waits for it before checking its value.
        ServerRule.waitUntil(() -> hotLine.getText().length() > 0);
        assertEquals("客服热线: 400-820-8820", hotLine.getText().toString());
        assertEquals("应急安防监控平台", ((TextView) activity.findViewById(R.id.app_name_text)).getText().toString());
        assertEquals("广州安盾安防科技有限公司", ((TextView) activity.findViewById(R.id.tvCompany)).getText().toString());
        activity.findViewById(R.id.tvProvision).performClick();
        assertEquals(UserAgreementActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
