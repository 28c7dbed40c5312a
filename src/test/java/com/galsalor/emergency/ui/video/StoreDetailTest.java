/*
 * Robolectric tests for the store detail, contract and service order screens. Each test starts one
 * screen with a single int extra, waits for the server's reply to fill a text view, then checks
 * the shown fields. For the detail screen, it also checks the intent each of its three buttons
 * starts. The rule logs in the default user before every test, so each request is made as a
 * signed-in user.
 */
package com.galsalor.emergency.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.galsalor.emergency.R;
import com.galsalor.emergency.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.galsalor.emergency.ServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Store detail and the contract and service order screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class StoreDetailTest {
    /**
     * The rule's data holds store 101 with a contract and order 1046, and store 102 without a
     * contract, as the assertions below rely on.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void login() {
        server.loginDefaultUser();
    }

    /**
     * Builds the activity with one int extra and runs it through setup, so it is created, started
     * and resumed before the caller reads its views.
     */
    private static <T extends Activity> T start(Class<T> cls, String key, int value) {
        Intent intent = new Intent().putExtra(key, value);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Casts the found view to TextView, so the id must name a TextView in the activity's layout.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void opensContractAttachmentsAndServiceOrder() {
        StoreDetailActivity a = start(StoreDetailActivity.class, "storeId", 101);
        // The fields are filled only when the server answers, so the test polls until the name is
        // non-empty; asserting at once would read an empty view.
        waitUntil(() -> !text(a, R.id.store_detail_name).isEmpty());
        assertEquals("中山路旗舰店", text(a, R.id.store_detail_name));
        assertEquals("广州市越秀区中山五路68号", text(a, R.id.store_detail_address));

        a.findViewById(R.id.store_detail_contract).performClick();
        // Each click's started intent is taken from the shadow's queue in order, so the next call
        // reads only the intent from the following click.
        Intent pact = shadowOf(a).getNextStartedActivity();
        assertEquals(PactInfoActivity.class.getName(), pact.getComponent().getClassName());
        assertEquals(101, pact.getIntExtra("storeId", 0));

        a.findViewById(R.id.store_detail_attachment).performClick();
        Intent attachments = shadowOf(a).getNextStartedActivity();
        assertEquals(AttachmentInfoActivity.class.getName(), attachments.getComponent().getClassName());
        // The attachments screen gets the same store id under a different key than the contract
        // screen.
        assertEquals(101, attachments.getIntExtra("TERMINALID", 0));

        a.findViewById(R.id.store_detail_service).performClick();
        Intent order = shadowOf(a).getNextStartedActivity();
        assertEquals(ServerInfoActivity.class.getName(), order.getComponent().getClassName());
        // The service button passes both the store's order id (1046 for store 101) and the store
        // id.
        assertEquals(1046, order.getIntExtra("orderId", 0));
        assertEquals(101, order.getIntExtra("storeId", 0));
    }

    @Test
    public void contractShowsItsFields() {
        PactInfoActivity a = start(PactInfoActivity.class, "storeId", 101);
        waitUntil(() -> !text(a, R.id.tv_pact_company).isEmpty());
        assertEquals("中国平安财产保险股份有限公司", text(a, R.id.tv_pact_company));
        assertEquals("PA20264401000123", text(a, R.id.tv_pact_id));
        assertEquals("500000", text(a, R.id.tv_pact_price));
        assertEquals("2026-11-25至2029-11-24", text(a, R.id.tv_pact_time));
        assertEquals("机构信用代码", text(a, R.id.identity_type));
        assertEquals("含盗抢附加险", text(a, R.id.remark_text));
    }

    @Test
    public void storeWithoutContractSaysNoData() {
        start(PactInfoActivity.class, "storeId", 102);
        // The store has no contract and leaves no field to read, so the only visible result is the
        // toast text.
        waitUntil(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void serviceOrderShowsItsFields() {
        ServerInfoActivity a = start(ServerInfoActivity.class, "orderId", 1046);
        waitUntil(() -> !text(a, R.id.tv_order_num).isEmpty());
        assertEquals("DD20261125164545046", text(a, R.id.tv_order_num));
        assertEquals("尊享安防套餐", text(a, R.id.tv_server_name));
        assertEquals("中山路旗舰店", text(a, R.id.tv_store_name));
        assertEquals("2029-11-25", text(a, R.id.tv_end_time));
        assertEquals("1580", text(a, R.id.tv_price));
        assertEquals("42000202611250001046", text(a, R.id.tv_pay_id));
    }
}
