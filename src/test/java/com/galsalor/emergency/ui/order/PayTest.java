/*
 * Tests the purchase and payment flow against the test server with the default user logged in. The
 * first test goes from a service package through the order screen to a new order that is awaiting
 * payment. The other two start PayActivity for order 1002 with the extras the detail screen sends.
 * Without a payment provider the payment stays unfinished and the order is left unchanged. With a
 * provider that accepts every payment, the order becomes paid and its detail screen shows the
 * payment fields. Server state is read back through MainRestService with blocking calls.
 */
package com.galsalor.emergency.ui.order;

import android.content.Intent;
import android.widget.TextView;

import com.galsalor.emergency.App;
import com.galsalor.emergency.MainRestService;
import com.galsalor.emergency.R;
import com.galsalor.emergency.ServerRule;
import com.galsalor.emergency.common.http.SettingRetrofitInstance;
import com.galsalor.emergency.model.OrderDetail;
import com.galsalor.emergency.ui.mine.OrderDetailActivity;
import com.galsalor.emergency.ui.video.ServiceInfoIntroductionActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    @Rule
    public ServerRule server = new ServerRule();
    private MainRestService rest;

    @Before
    public void setUp() {
        server.loginDefaultUser();
        rest = SettingRetrofitInstance.getRetrofitInstance().create(MainRestService.class);
    }

    private OrderDetail order(int id) throws Exception {
        // The call blocks with execute() and uses the current App token, so it always sees the
        // state on the server, not the state on screen.
        return rest.getOrderDetail(App.getInstance().getAccessToken(), id).execute().body().getOrderDetail();
    }

    /** PayActivity for the awaiting-payment order 1002, as its order detail opens it. */
    private PayActivity payFor1002(boolean fromOrderDetail) {
        Intent intent = new Intent(App.getInstance(), PayActivity.class).putExtra("from_order_detail", fromOrderDetail)
                .putExtra("order_ID", 1002).putExtra("order_number", "DD20250911093701002")
                .putExtra("service_name", "综合安防套餐").putExtra("order_amount", "598");
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        // The pay button is pressed right after setup, so each caller starts with a payment
        // attempt already sent.
        pay.findViewById(R.id.btPay).performClick();
        return pay;
    }

    @Test
    public void buyingAPackageCreatesAnAwaitingPaymentOrder() throws Exception {
        String token = App.getInstance().getAccessToken();
        // The second service of list "102" and the second monitor item are passed as the
        // serializable extras that the introduction screen reads.
        Intent intro = new Intent(App.getInstance(), ServiceInfoIntroductionActivity.class)
                .putExtra("service_info", rest.getServiceList(token, "102").execute().body().getData().get(1))
                .putExtra("monitor_item", rest.getMonitorList(token).execute().body().getData().get(1));
        ServiceInfoIntroductionActivity info = Robolectric.buildActivity(ServiceInfoIntroductionActivity.class, intro).setup().get();
        assertEquals("￥598/年", ((TextView) info.findViewById(R.id.service_price_text_view)).getText().toString());
        info.findViewById(R.id.pay_now_button).performClick();

        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        assertEquals("天河城分店", ((TextView) order.findViewById(R.id.tvMonitorName)).getText().toString());
        order.findViewById(R.id.btSubmit).performClick();
        ServerRule.waitUntil(order::isFinishing);
        Intent pay = shadowOf(order).getNextStartedActivity();
        // The default of true in getBooleanExtra means a false result proves the order screen set
        // the flag to false itself.
        assertFalse(pay.getBooleanExtra("from_order_detail", true));
        OrderDetail created = order(pay.getIntExtra("order_ID", 0));
        // State 0 is the state that the awaiting-payment tab of the orders screen lists.
        assertEquals(0, created.getOrderstate());
        assertEquals("综合安防套餐", created.getServicename());
        assertEquals("天河城分店", created.getTerminalname());
        assertEquals(created.getOrdernumber(), pay.getStringExtra("order_number"));
    }

    @Test
    public void payingAnswersUnpaidAndChangesNothing() throws Exception {
        PayActivity pay = payFor1002(true);
        // No payment provider is set here, so the server reports the order as unpaid. The screen
        // stays open, and order 1002 keeps state 0.
        ServerRule.waitUntil(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertEquals(0, order(1002).getOrderstate());
    }

    @Test
    public void withBillingSetPaidTheOrderBecomesPaid() {
        // This provider accepts every payment. Since the activity is not opened from an order
        // detail, after success it finishes and starts OrderDetailActivity.
        server.server().setPaymentProvider((orderNumber, amount) -> true);
        PayActivity pay = payFor1002(false);
        ServerRule.waitUntil(pay::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                shadowOf(pay).getNextStartedActivity()).setup().get();
        TextView status = detail.findViewById(R.id.tvOrderStatus);
        ServerRule.waitUntil(() -> "交易成功".equals(status.getText().toString()));
        assertEquals("在线支付", ((TextView) detail.findViewById(R.id.tvPayType)).getText().toString());
        assertFalse(((TextView) detail.findViewById(R.id.tvPayNum)).getText().toString().isEmpty());
        // The payment time has to begin with "20", which is the start of a four-digit year.
        assertTrue(((TextView) detail.findViewById(R.id.tvPayTime)).getText().toString().startsWith("20"));
    }
}
