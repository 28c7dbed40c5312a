/*
 * Drives the orders screen, the order detail screen and the service search screen under
 * Robolectric against the test server that the rule provides, logging in the default user before
 * each test. Helpers switch the tab pager and fetch the page fragment by its tag, open a detail
 * screen for an order id and wait for its data, and type a keyword into the search box followed by
 * Enter. Tests wait on row counts through the shared MessagesTest helpers. They then check which
 * order states each tab lists, how pages are appended, how search and its paging behave, which
 * detail fields each state shows, and which extras go to PayActivity.
 */
package com.galsalor.emergency.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galsalor.emergency.App;
import com.galsalor.emergency.R;
import com.galsalor.emergency.ServerRule;
import com.galsalor.emergency.SettingRestServiceV2;
import com.galsalor.emergency.base.widget.swipyrefreshlayout.SwipyRefreshLayout;
import com.galsalor.emergency.common.http.SettingRetrofitInstance;
import com.galsalor.emergency.model.OrderInfo;
import com.galsalor.emergency.ui.message.MessagesTest;
import com.galsalor.emergency.ui.order.PayActivity;
import com.galsalor.emergency.ui.widget.CustomViewPager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static com.galsalor.emergency.ui.message.MessagesTest.list;
import static com.galsalor.emergency.ui.message.MessagesTest.pull;
import static com.galsalor.emergency.ui.message.MessagesTest.rows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    @Rule
    public ServerRule server = new ServerRule();
    private OrdersActivity orders;

    @Before
    public void setUp() {
        server.loginDefaultUser();
        // setup() takes the activity through create, start and resume, so its views and first
        // requests already exist when a test begins.
        orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
    }

    /**
     * Idling the main looper after the page switch lets the pager attach the page;
     * "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
     * fragments.
     */
    private Fragment tab(int i) {
        ((CustomViewPager) orders.findViewById(R.id.vpContent)).setCurrentItem(i);
        ShadowLooper.idleMainLooper();
        return orders.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpContent + ":" + i);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static OrderDetailActivity detail(int orderId) {
        Intent intent = new Intent(App.getInstance(), OrderDetailActivity.class).putExtra("ORDERID", orderId);
        OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // An order number that is no longer empty shows the detail response has been bound, so
        // callers can read every field at once.
        ServerRule.waitUntil(() -> !text(activity, R.id.tvOrderNum).isEmpty());
        return activity;
    }

    /** Types the keyword into the search box and presses Enter. */
    private void search(String keyword) {
        EditText search = orders.findViewById(R.id.ivSearch);
        search.setText(keyword);
        // Only the ACTION_DOWN event is sent, so the search has to fire on key down.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void eachTabListsOnlyItsStateAndItsPayButtonOpensPayActivity() {
        // Indexed by state + 1: tab 0 lists every state (-1) and shows its first page of 20, while
        // tabs 1 and 2 hold 16 orders each.
        int[] sizes = {20, 16, 16};
        for (int state = -1; state <= 1; state++) {
            Fragment tab = tab(state + 1);
            int size = sizes[state + 1];
            // The lambda captures size and tab, both effectively final copies made on each pass of
            // the loop.
            ServerRule.waitUntil(() -> rows(tab).size() == size);
            for (OrderInfo o : MessagesTest.<OrderInfo>rows(tab)) {
                // State -1 stands for the all tab, which accepts any order; the other tabs must
                // contain only their own state.
                assertTrue(state == -1 || o.getOrderstate() == state);
            }
        }
        Fragment waiting = tab(1);
        // A timed idle lets the RecyclerView lay out its rows; until then
        // findViewHolderForAdapterPosition returns null for position 0.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        list(waiting).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btPay).performClick();
        Intent pay = shadowOf(orders).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The pay intent must carry the number of the first row in the awaiting-payment tab.
        assertEquals(MessagesTest.<OrderInfo>rows(waiting).get(0).getOrdernumber(), pay.getStringExtra("order_number"));
    }

    @Test
    public void pagingRequestsPages012AndAppends() {
        Fragment all = tab(0);
        ServerRule.waitUntil(() -> rows(all).size() == 20);
        List<String> inserted = new ArrayList<>();
        // The observer logs every insert as "start+count", so a reload of the whole list instead
        // of an append would show up in the recorded string.
        list(all).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart + "+" + itemCount);
            }
        });
        // 48 orders come back as pages of 20, 20 and 8. The two pull-ups fetch pages 1 and 2 and
        // insert at positions 20 and 40.
        pull(all, true);
        ServerRule.waitUntil(() -> rows(all).size() == 40);
        pull(all, true);
        ServerRule.waitUntil(() -> rows(all).size() == 48);
        // Distinct ids show that no page was fetched twice and no rows were repeated.
        assertEquals(48, MessagesTest.<OrderInfo>rows(all).stream().map(OrderInfo::getOrderid).distinct().count());
        assertEquals("[20+20, 40+8]", inserted.toString());
    }

    @Test
    public void enterSearchesTheCurrentTabAndAnEmptySearchListsItAllAgain() {
        Fragment waiting = tab(1);
        ServerRule.waitUntil(() -> rows(waiting).size() == 16);
        search("番禺");
        // 5 of the 16 awaiting payment are for 番禺仓库
        ServerRule.waitUntil(() -> rows(waiting).size() == 5);
        assertEquals("番禺仓库", MessagesTest.<OrderInfo>rows(waiting).get(4).getTerminalname());
        // An empty keyword restores the full 16 rows of the tab instead of searching for "".
        search("");
        ServerRule.waitUntil(() -> rows(waiting).size() == 16);
    }

    @Test
    public void searchResultsPageOnPullUp() {
        Fragment all = tab(0);
        ServerRule.waitUntil(() -> rows(all).size() == 20);
        search("中山路");
        // 26 of the 48 orders are for 中山路旗舰店: a page of 20, then 6
        ServerRule.waitUntil(() -> MessagesTest.<OrderInfo>rows(all).stream().allMatch(o -> o.getTerminalname().equals("中山路旗舰店")));
        // 断网时上拉：加载结束，下一次上拉仍取第 2 页
        server.server().stop();
        // The pull-up runs while the server is down, so the request fails. The refresh indicator
        // has to appear and then clear.
        pull(all, true);
        SwipyRefreshLayout refresh = all.getView().findViewById(R.id.swipe_refresh);
        // Checked right after the pull and before the failure arrives, which shows the load
        // actually started.
        assertTrue(refresh.isRefreshing());
        ServerRule.waitUntil(() -> !refresh.isRefreshing());
        server.server().start();
        // After the restart the next pull must fetch page 2 of the search, adding 6 to the first
        // 20. A page skipped or repeated because of the failure would not give 26 distinct ids.
        pull(all, true);
        ServerRule.waitUntil(() -> rows(all).size() == 26);
        assertEquals(26, MessagesTest.<OrderInfo>rows(all).stream().map(OrderInfo::getOrderid).distinct().count());
    }

    @Test
    public void orderDetailShowsTheFieldsOfEachState() {
        // Orders 1001, 1002 and 1003 are paid, awaiting payment and closed. Only the awaiting
        // order shows a pay button, and its payment number is empty.
        OrderDetailActivity paid = detail(1001);
        assertEquals("交易成功", text(paid, R.id.tvOrderStatus));
        assertEquals(View.GONE, paid.findViewById(R.id.btPay).getVisibility());
        assertEquals("在线支付", text(paid, R.id.tvPayType));
        assertEquals("42000202509010001001", text(paid, R.id.tvPayNum));
        assertEquals("2025-09-01 09:05:00", text(paid, R.id.tvPayTime));

        OrderDetailActivity waiting = detail(1002);
        assertEquals("待支付", text(waiting, R.id.tvOrderStatus));
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.btPay).getVisibility());
        assertEquals("￥598/年", text(waiting, R.id.tvServiceMoney));
        assertEquals("", text(waiting, R.id.tvPayNum));

        assertEquals("交易关闭", text(detail(1003), R.id.tvOrderStatus));
    }

    @Test
    public void payButtonOpensPayActivityWithTheOrdersValues() {
        OrderDetailActivity waiting = detail(1002);
        waiting.findViewById(R.id.btPay).performClick();
        Intent pay = shadowOf(waiting).getNextStartedActivity();
        // These extras are the values that PayActivity receives when it is opened from the detail
        // screen.
        assertEquals(1002, pay.getIntExtra("order_ID", 0));
        assertEquals("DD20250911093701002", pay.getStringExtra("order_number"));
        assertEquals("综合安防套餐", pay.getStringExtra("service_name"));
        assertEquals("598", pay.getStringExtra("order_amount"));
    }

    @Test
    public void searchScreenListsTheResults() throws Exception {
        // The user info is fetched with a blocking execute() and cached in App before the search
        // screen launches.
        App.getInstance().setUserInfo(SettingRetrofitInstance.getRetrofitInstance().create(SettingRestServiceV2.class)
                .getUserInfo(App.getInstance().getAccessToken()).execute().body().getUserInfo());
        SearchServiceActivity search = Robolectric.buildActivity(SearchServiceActivity.class).setup().get();
        EditText field = search.findViewById(R.id.edtSearch);
        field.setText("番禺");
        // onEditorAction with IME_ACTION_SEARCH acts like the keyboard's search key.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = ((com.galsalor.emergency.ui.widget.RecyclerViewEmptySupport)
                search.findViewById(R.id.recyclerViewEmptySupport)).getRecyclerView();
        // The adapter count is read from the RecyclerView inside the empty-support wrapper; the
        // keyword yields 12 results.
        ServerRule.waitUntil(() -> list.getAdapter().getItemCount() == 12);
    }
}
