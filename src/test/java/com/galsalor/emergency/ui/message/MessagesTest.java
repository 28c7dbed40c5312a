/*
 * Covers the monitoring and message pages of MainActivity, plus StoreFilterActivity, AlarmActivity
 * and MessageDetailActivity, against the data ServerRule serves for the default user logged in by
 * setUp. The static helpers reach a page's RecyclerView inside RecyclerViewEmptySupport, read its
 * BaseAdapter data, tap a row and drag the refresh layout. Pages are found by FragmentPagerAdapter
 * tags: in the activity's own manager for the home screen and AlarmActivity, and in
 * MessageFragment's child manager for its four message pages. Page 0 lists every type, and pages 1
 * to 3 each list one alarm type. home builds a new MainActivity each call and keeps its controller
 * in host, which the tests use to read started intents and hand back results.
 */
package com.galsalor.emergency.ui.message;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.galsalor.emergency.App;
import com.galsalor.emergency.MainRestService;
import com.galsalor.emergency.R;
import com.galsalor.emergency.ServerRule;
import com.galsalor.emergency.common.http.SettingRetrofitInstance;
import com.galsalor.emergency.model.MessageInfo;
import com.galsalor.emergency.model.MonitorItem;
import com.galsalor.emergency.model.StoreInfoEntity;
import com.galsalor.emergency.model.Switch2AlarmEvent;
import com.galsalor.emergency.ui.adapter.base.BaseAdapter;
import com.galsalor.emergency.ui.main.AlarmActivity;
import com.galsalor.emergency.ui.main.MainActivity;
import com.galsalor.emergency.ui.main.MessageFragment;
import com.galsalor.emergency.ui.main.MonitoringFragment;
import com.galsalor.emergency.ui.video.MultiChannelActivity;
import com.galsalor.emergency.ui.widget.RecyclerViewEmptySupport;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @Rule
    public ServerRule server = new ServerRule();
    private ActivityController<MainActivity> host;

    @Before
    public void setUp() {
        server.loginDefaultUser();
    }

    public static RecyclerView list(Fragment page) {
        // This needs the fragment's view, so the page must already be created.
        return ((RecyclerViewEmptySupport) page.getView().findViewById(R.id.recyclerViewEmptySupport)).getRecyclerView();
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> rows(Fragment page) {
        return ((BaseAdapter<T>) list(page).getAdapter()).getData();
    }

    public static void clickRow(Fragment page, int pos) {
        // Runs the main looper for 100 ms so the list lays out. findViewHolderForAdapterPosition
        // returns null for a row that is not laid out, and the click would then fail.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        list(page).findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    /** A drag on the page's SwipyRefreshLayout at the list's end: up loads the next page, down reloads. */
    public static void pull(Fragment page, boolean up) {
        // The list is scrolled to the end the drag acts on before the gesture starts: the last
        // item for up, the first for down.
        list(page).scrollToPosition(up ? list(page).getAdapter().getItemCount() - 1 : 0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        android.view.View layout = page.getView().findViewById(R.id.swipe_refresh);
        // The drag covers 200 px from mid-height. For example, an 800 px layout drags from 400 to
        // 200 for up, or to 600 for down.
        float y = layout.getHeight() / 2f, to = up ? y - 200 : y + 200;
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, to, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, to, 0));
    }

    private static Fragment page(FragmentManager fm, int i) {
        return fm.findFragmentByTag("android:switcher:" + R.id.vpContent + ":" + i);
    }

    private static List<MessageInfo> messages(FragmentManager fm, int i) {
        return rows(page(fm, i));
    }

    /** A page of the home screen: 0 monitoring, 1 messages. */
    @SuppressWarnings("unchecked")
    private <F extends Fragment> F home(int i) {
        // Each call replaces host, so a page returned earlier belongs to an activity that host no
        // longer refers to.
        host = Robolectric.buildActivity(MainActivity.class).setup();
        return (F) page(host.get().getSupportFragmentManager(), i);
    }

    private static void pickDate(TextView field, int month, int day) {
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month parameter is one-based and is converted to the picker's zero-based month.
        dialog.updateDate(2026, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's listener write the field before the next pick or confirm.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void monitoringListOpensLiveScreenOfTappedPointAndReloadsOnResume() throws Exception {
        MonitoringFragment monitoring = home(0);
        // There are three monitoring points, and the second row carries id 102, which the live
        // screen must receive.
        ServerRule.waitUntil(() -> rows(monitoring).size() == 3);
        clickRow(monitoring, 1);
        Intent live = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(MultiChannelActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(102, ((MonitorItem) live.getSerializableExtra("monitor_item")).getId());

        // 102 is armed elsewhere: the page shows it when it comes back
        SettingRetrofitInstance.getRetrofitInstance().create(MainRestService.class)
                .sendInstruction(App.getInstance().getAccessToken(), "102", 1, 1).execute();
        // The pause and resume must make the page fetch again. The row for 102 then has to show
        // the state value 4 that the instruction leads to.
        host.pause().resume();
        ServerRule.waitUntil(() -> MessagesTest.<MonitorItem>rows(monitoring).get(1).getState() == 4);
    }

    @Test
    public void alarmEntryEndsOnTheAlarmPage() {
        MonitoringFragment monitoring = home(0);
        MessageFragment messages = (MessageFragment) page(host.get().getSupportFragmentManager(), 1);
        // The tap must move the home pager to the messages page and the inner pager to page 1, and
        // leave no sticky Switch2AlarmEvent behind.
        monitoring.getView().findViewById(R.id.tvAlarm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewPager) host.get().findViewById(R.id.vpContent)).getCurrentItem());
        assertEquals(1, ((ViewPager) messages.getView().findViewById(R.id.vpContent)).getCurrentItem());
        assertNull(EventBus.getDefault().getStickyEvent(Switch2AlarmEvent.class));
    }

    @Test
    public void eachTypeListsOnlyItsMessagesAndPagingAppends() {
        FragmentManager fm = this.<MessageFragment>home(1).getChildFragmentManager();
        // Page 0 first shows 20 rows of all messages, and each type page holds all 12 of its type.
        ServerRule.waitUntil(() -> rows(page(fm, 0)).size() == 20 && rows(page(fm, 3)).size() == 12);
        for (int type = 1; type <= 3; type++) {
            assertEquals(12, messages(fm, type).size());
            for (MessageInfo m : messages(fm, type)) {
                assertEquals(String.valueOf(type), m.getAlarmtype());
            }
        }
        MessageInfo first = messages(fm, 0).get(0);
        // Pulling up appends the next page, 20 + 16 = 36, and the same first object must stay at
        // the top, so rows are added rather than replaced. Pulling down then reloads back to the
        // first 20.
        pull(page(fm, 0), true);
        ServerRule.waitUntil(() -> rows(page(fm, 0)).size() == 36);
        assertSame(first, rows(page(fm, 0)).get(0));
        pull(page(fm, 0), false);
        ServerRule.waitUntil(() -> rows(page(fm, 0)).size() == 20);
    }

    @Test
    public void storeFilterResultReachesEveryPageAndNarrowsTheList() {
        StoreFilterActivity filter = Robolectric.buildActivity(StoreFilterActivity.class).setup().get();
        ListView stores = filter.findViewById(R.id.lvStore);
        ServerRule.waitUntil(() -> stores.getAdapter() != null && stores.getChildCount() == 3);
        // Clicking the second of three stores selects the store with id 102. The picked days
        // become the start of the first day at 00:00 and the end of the last day at 23:59 in the
        // result strings.
        stores.performItemClick(stores.getChildAt(1), 1, 1);
        pickDate(filter.findViewById(R.id.tvBeginTime), 12, 1);
        pickDate(filter.findViewById(R.id.tvEndTime), 12, 7);
        filter.findViewById(R.id.tvConfirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        Intent result = shadowOf(filter).getResultIntent();
        List<?> selected = (List<?>) result.getSerializableExtra("selected_store_list");
        assertEquals(1, selected.size());
        assertEquals(102, ((StoreInfoEntity) selected.get(0)).getId());
        assertEquals("2026-12-01 00:00", result.getStringExtra("begin_time"));
        assertEquals("2026-12-07 23:59", result.getStringExtra("end_time"));

        MessageFragment messages = home(1);
        FragmentManager fm = messages.getChildFragmentManager();
        ServerRule.waitUntil(() -> rows(page(fm, 3)).size() == 12);
        messages.getView().findViewById(R.id.tvFilter).performClick();
        // The filter is started for a result from the home activity, so its result is delivered
        // back through host to the message pages.
        Intent started = shadowOf(host.get()).getNextStartedActivityForResult().intent;
        shadowOf(host.get()).receiveResult(started, Activity.RESULT_OK, result);
        // 102 has 6 messages from 12-02 to 12-06, two of each type
        ServerRule.waitUntil(() -> rows(page(fm, 0)).size() == 6 && rows(page(fm, 3)).size() == 2);
        // All four pages, including page 0, must show only the chosen store.
        for (int i = 0; i < 4; i++) {
            for (MessageInfo m : messages(fm, i)) {
                assertEquals("天河城分店", m.getTerminalname());
            }
        }
    }

    @Test
    public void storeFilterConfirmsAnEmptyListAndBackReturnsNothing() {
        StoreFilterActivity filter = Robolectric.buildActivity(StoreFilterActivity.class).setup().get();
        // Confirm with nothing chosen still returns an empty list and no begin time.
        filter.findViewById(R.id.tvConfirm).performClick();
        assertEquals(new ArrayList<>(), shadowOf(filter).getResultIntent().getSerializableExtra("selected_store_list"));
        assertNull(shadowOf(filter).getResultIntent().getStringExtra("begin_time"));

        filter = Robolectric.buildActivity(StoreFilterActivity.class).setup().get();
        // Back finishes with no result intent at all, unlike confirm.
        filter.findViewById(R.id.ivBack).performClick();
        assertTrue(filter.isFinishing());
        assertNull(shadowOf(filter).getResultIntent());
    }

    @Test
    public void alarmActivityPagesCarryItsStoreIdAndRowsOpenTheirDetail() {
        Intent intent = new Intent(App.getInstance(), AlarmActivity.class).putExtra("storeId", 101);
        AlarmActivity alarms = Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
        FragmentManager fm = alarms.getSupportFragmentManager();
        // storeId 101 limits all four pages to one store: 12 messages on page 0 and 4 on each type
        // page.
        ServerRule.waitUntil(() -> rows(page(fm, 0)).size() == 12 && rows(page(fm, 3)).size() == 4);
        for (int i = 0; i < 4; i++) {
            assertEquals(i == 0 ? 12 : 4, rows(page(fm, i)).size());
            for (MessageInfo m : messages(fm, i)) {
                assertEquals("中山路旗舰店", m.getTerminalname());
            }
        }
        // the newest message of each type, line by line
        String[][] lines = {{"门磁报警", "报警时间：  2026-12-12 17:39:09", "防区名称：  前门", "防区编号：  01"},
                {"撤防失败   ", "日期时间：  2026-12-12 08:56:16", "详细地址：  广州市越秀区中山五路68号", ""},
                {"未布防", "日期时间：  2026-12-13 13:13:23", "详细地址：  广州市越秀区中山五路68号", ""}};
        // These are the four text views checked in each detail screen, in the order of each row of
        // lines. The second row's title keeps its trailing spaces, and the last two rows expect an
        // empty fourth line.
        int[] ids = {R.id.first_text, R.id.second_text, R.id.five_text, R.id.six_text};
        for (int type = 1; type <= 3; type++) {
            // Tapping the top row of each type page starts MessageDetailActivity. The test builds
            // that activity from the intent to read its lines.
            clickRow(page(fm, type), 0);
            Intent detail = shadowOf(alarms).getNextStartedActivity();
            MessageDetailActivity activity = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
            for (int i = 0; i < ids.length; i++) {
                assertEquals(lines[type - 1][i], ((TextView) activity.findViewById(ids[i])).getText().toString());
            }
        }
    }
}
