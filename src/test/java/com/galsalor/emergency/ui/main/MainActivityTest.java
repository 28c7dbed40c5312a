/*
 * Drives MainActivity's three-page home screen under Robolectric, with ServerRule logging in the
 * default user first. MainActivity.SHOW in the start intent or a new intent picks the page.
 * assertPage checks that the CustomViewPager's current item and the bottom item's selected state
 * agree, whether the page changed by a tap, by setting the pager directly, or through onNewIntent.
 * Other tests cover the two-press back exit and the mine page, which fills the nickname from the
 * server and sends four rows to their own screens.
 */
package com.galsalor.emergency.ui.main;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galsalor.emergency.R;
import com.galsalor.emergency.ServerRule;
import com.galsalor.emergency.ui.mine.AboutUsActivity;
import com.galsalor.emergency.ui.mine.MyProfilesActivity;
import com.galsalor.emergency.ui.mine.OrdersActivity;
import com.galsalor.emergency.ui.mine.SettingsActivity;
import com.galsalor.emergency.ui.widget.CustomViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The login comes before building, so the activity and fragments that setup() creates find a
     * logged-in user.
     */
    private ActivityController<MainActivity> open(int show) {
        server.loginDefaultUser();
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra(MainActivity.SHOW, show)).setup();
    }

    private static void assertPage(MainActivity activity, int page) {
        assertEquals(page, ((CustomViewPager) activity.findViewById(R.id.vpContent)).getCurrentItem());
        // The order follows the pager pages 0 to 2, so the array index is the page number and
        // exactly one item must be selected.
        int[] items = {R.id.itMonitoring, R.id.itMessage, R.id.itMine};
        for (int i = 0; i < items.length; i++) {
            assertEquals(i == page, activity.findViewById(items[i]).isSelected());
        }
    }

    @Test
    public void itemsAndSwipesSelectPageAndItem() {
        MainActivity activity = open(2).get();
        assertPage(activity, 2);
        activity.findViewById(R.id.itMonitoring).performClick();
        assertPage(activity, 0);
        ((CustomViewPager) activity.findViewById(R.id.vpContent)).setCurrentItem(1);
        assertPage(activity, 1);
    }

    @Test
    public void secondBackWithinTheWindowExits() {
        MainActivity activity = open(0).get();
        // The first press only shows a toast and keeps the activity. A second press right after
        // finishes it. Both presses happen at once here, so they fall inside the activity's time
        // window.
        activity.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushOpenedGoesToTheMessagePage() {
        ActivityController<MainActivity> controller = open(0);
        // newIntent delivers the intent to the running activity through onNewIntent, which is how
        // an opened push notification reaches the screen.
        controller.newIntent(new Intent().putExtra(MainActivity.SHOW, 1));
        assertPage(controller.get(), 1);
    }

    @Test
    public void mineTabShowsTheUserAndOpensItsScreens() {
        MainActivity activity = open(2).get();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // finds page 2's fragment without going through the adapter.
        View mine = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpContent + ":2").getView();
        TextView name = mine.findViewById(R.id.tvNickname);
        // The nickname arrives asynchronously from the server, so the test waits for non-empty
        // text before comparing it.
        ServerRule.waitUntil(() -> name.getText().length() > 0);
        assertEquals("13800000000", name.getText().toString());
        int[] rows = {R.id.ivSettings, R.id.civAvatar, R.id.alMyOrders, R.id.alAboutUs};
        // screens[i] is the activity that a click on rows[i] must start. getNextStartedActivity
        // removes each intent as it reads it, so each loop pass sees only its own click.
        Class<?>[] screens = {SettingsActivity.class, MyProfilesActivity.class, OrdersActivity.class, AboutUsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            mine.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
