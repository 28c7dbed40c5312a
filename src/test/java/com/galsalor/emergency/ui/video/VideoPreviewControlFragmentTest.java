/*
 * Tests for the control fragment that MultiChannelActivity shows under the tag "多通道控制". open()
 * logs in, starts the activity with a MonitorItem for one point, and keeps the fragment's view for
 * the lookups. send() clicks an arm, disarm or stay button, then waits for the answer toast. It
 * then checks that the new state agrees in three places: the server, the sticky MonitorItem event,
 * and which button is selected. Other tests cover disabled buttons for an offline point and the
 * package list, which opens the package introduction directly or only after a confirm dialog.
 */
package com.galsalor.emergency.ui.video;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galsalor.emergency.App;
import com.galsalor.emergency.MainRestService;
import com.galsalor.emergency.R;
import com.galsalor.emergency.ServerRule;
import com.galsalor.emergency.common.http.SettingRetrofitInstance;
import com.galsalor.emergency.model.MonitorItem;
import com.galsalor.emergency.model.ServiceInfo;
import com.galsalor.emergency.ui.main.AlarmActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static com.galsalor.emergency.ServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// 常见手机屏幕：控制区下方留出套餐列表的高度
@Config(qualifiers = "w360dp-h640dp")
@RunWith(RobolectricTestRunner.class)
public class VideoPreviewControlFragmentTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Set by open(); tearDown uses the controller, so every test has to call open() first.
     */
    private ActivityController<MultiChannelActivity> controller;
    private MultiChannelActivity activity;
    private View controls;

    @After
    public void tearDown() {
        // Destroys the activity each test started, so the next test begins without it.
        controller.pause().stop().destroy();
    }

    private void open(int storeId, int state) {
        server.loginDefaultUser();
        MonitorItem item = new MonitorItem();
        item.setId(storeId);
        item.setState(state);
        controller = Robolectric.buildActivity(MultiChannelActivity.class,
                new Intent().putExtra(MultiChannelActivity.MONITOR_ITEM, item)).setup();
        activity = controller.get();
        // The fragment is looked up by the tag it is added under; its view holds all the buttons
        // the tests click.
        controls = activity.getSupportFragmentManager().findFragmentByTag("多通道控制").getView();
    }

    /**
     * Asks the server directly with the app's access token, so the check reads the stored state
     * rather than what the screen shows. It throws AssertionError when the point is missing from
     * the list.
     */
    private int serverState(int storeId) throws IOException {
        for (MonitorItem item : SettingRetrofitInstance.getRetrofitInstance().create(MainRestService.class)
                .getMonitorList(App.getInstance().getAccessToken()).execute().body().getData()) {
            if (item.getId() == storeId) {
                return item.getState();
            }
        }
        throw new AssertionError("no point " + storeId);
    }

    /**
     * The server check is fixed to point 101, so this helper only serves tests that open 101.
     */
    private void send(int button, String answer, int state) throws IOException {
        controls.findViewById(button).performClick();
        waitUntil(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(state, serverState(101));
        assertEquals(state, EventBus.getDefault().getStickyEvent(MonitorItem.class).getState());
        // Exactly one button is selected afterwards, the one clicked; these three lines check each
        // button against that.
        assertEquals(button == R.id.flDefender, controls.findViewById(R.id.flDefender).isSelected());
        assertEquals(button == R.id.flUndefender, controls.findViewById(R.id.flUndefender).isSelected());
        assertEquals(button == R.id.flHome, controls.findViewById(R.id.flHome).isSelected());
    }

    @Test
    public void armDisarmAndStayChangeTheStateOnTheServerAndTheButtons() throws IOException {
        // State 4 opens with the arm button selected. The calls below step through 5 (disarm), 6
        // (stay) and back to 4 (arm), each with its own toast.
        open(101, 4);
        assertTrue(controls.findViewById(R.id.flDefender).isSelected());
        send(R.id.flUndefender, "撤防成功", 5);
        send(R.id.flHome, "留守成功", 6);
        send(R.id.flDefender, "布防成功", 4);

        controls.findViewById(R.id.flMessage).performClick();
        Intent alarms = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), alarms.getComponent().getClassName());
        // The -1 default tells a missing extra apart from a real store id.
        assertEquals(101, alarms.getIntExtra("storeId", -1));
    }

    @Test
    public void buttonsAreOffForAnOfflinePointAndOnAgainWhenItReportsAState() {
        // Point 103 opens with state 3, and the arm button starts disabled.
        open(103, 3);
        assertFalse(controls.findViewById(R.id.flDefender).isEnabled());
        MonitorItem armed = new MonitorItem();
        armed.setId(103);
        armed.setState(4);
        // The assertions follow the post without waiting, so the fragment takes the event during
        // the post. A MonitorItem with the same id and state 4 enables the buttons and selects
        // arm.
        EventBus.getDefault().post(armed);
        assertTrue(controls.findViewById(R.id.flDefender).isEnabled());
        assertTrue(controls.findViewById(R.id.flHome).isEnabled());
        assertTrue(controls.findViewById(R.id.flDefender).isSelected());
    }

    private RecyclerView packages() {
        RecyclerView list = ((com.galsalor.emergency.ui.widget.RecyclerViewEmptySupport)
                controls.findViewById(R.id.recyclerViewEmptySupport)).getRecyclerView();
        // Rows are clicked as child views, so the wait covers both all four packages in the
        // adapter and at least one row laid out.
        waitUntil(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() > 0);
        return list;
    }

    private void assertIntroductionOpened(int storeId) {
        Intent intro = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceInfoIntroductionActivity.class.getName(), intro.getComponent().getClassName());
        // The first row is the package expected here, and the point passes through unchanged as
        // monitor_item.
        assertEquals("基础安防套餐", ((ServiceInfo) intro.getSerializableExtra("service_info")).getServiceName());
        assertEquals(storeId, ((MonitorItem) intro.getSerializableExtra("monitor_item")).getId());
    }

    @Test
    public void packageOpensTheIntroductionDirectlyWithoutAValidService() {
        // Point 102 has no service in force, so clicking a package starts the introduction at
        // once.
        open(102, 5);
        packages().getChildAt(0).performClick();
        assertIntroductionOpened(102);
    }

    @Test
    public void packageAsksFirstWhileAServiceIsInForce() {
        open(101, 4);
        RecyclerView list = packages();
        VideoPreviewControlFragment fragment = (VideoPreviewControlFragment)
                activity.getSupportFragmentManager().findFragmentByTag("多通道控制");
        // Whether a service is in force arrives from the server later. Clicking before isInService
        // turns true would take the direct path of the previous test.
        waitUntil(() -> fragment.isInService);
        list.getChildAt(0).performClick();
        // Running the main looper lets the dialog fragment's commit finish, so the dialog can be
        // found and no activity has started yet.
        shadowOf(activity.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("购买确认");
        // Confirming in the dialog is what starts the introduction for point 101.
        dialog.getDialog().findViewById(R.id.dialog_confirm).performClick();
        assertIntroductionOpened(101);
    }
}
