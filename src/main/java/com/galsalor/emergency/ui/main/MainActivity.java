/*
 * Hosts the home screen's bottom tabs. A pager shows three pages (monitoring, messages, mine), and
 * three ItemView buttons stay in step with it. Clicking a tab moves the pager, and the pager's
 * page-selected callback re-highlights the tabs through setSelectedItem. The SHOW extra picks the
 * starting page, and a new intent asking for messages jumps to that page and refreshes it. A
 * ClickAlarmEvent switches to messages and posts a sticky Switch2AlarmEvent, which MessageFragment
 * consumes to open its alarm tab. Back must be pressed twice within 1.5 seconds to exit.
 */
package com.galsalor.emergency.ui.main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galsalor.emergency.R;
import com.galsalor.emergency.base.BaseActivity;
import com.galsalor.emergency.base.widget.OnMultiClickListener;
import com.galsalor.emergency.common.util.BarUtils;
import com.galsalor.emergency.model.ClickAlarmEvent;
import com.galsalor.emergency.model.StoreInfoEntity;
import com.galsalor.emergency.model.Switch2AlarmEvent;
import com.galsalor.emergency.ui.widget.CustomViewPager;
import com.galsalor.emergency.ui.widget.ItemView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    public static final String SHOW = "show";
    public static final int SHOW_MONITOR = 0;
    public static final int SHOW_MESSAGE = 1;
    public static final int SHOW_PASSENGER_FLOW = 2;
    public static final int SHOW_MINE = 3;
    private ViewGroup llRootView;
    private ItemView itMonitoring;
    private ItemView itMessage;
    private ItemView itPassengerFlow;
    private ItemView itMine;
    private CustomViewPager vpContent;
    private PagerAdapter adapterContent;
    private AppCompatTextView tvTitle;
    /**
     * Holds three entries whose indices match the pager positions 0–2. itPassengerFlow is looked
     * up but is not added here.
     */
    private List<ItemView> itemViewList = new ArrayList<>();
    /**
     * Stays -1 unless getExtraParams reads a SHOW value from the intent.
     */
    private int specifiedFragmentIndex = -1;
    private Toast toast;
    private long mTouchTime;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return true;
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void initUIComponent() {
        llRootView = findView(R.id.llRootView);
        // Because isStatusBarTranslucent returns true, the root view is passed to BarUtils with
        // the primary colour.
        BarUtils.adjustStatusBar(this, llRootView, getResources().getColor(R.color.colorPrimary));
        vpContent = findView(R.id.vpContent);
        tvTitle = findView(R.id.tvTitle);
        itMonitoring = findView(R.id.itMonitoring);
        itMessage = findView(R.id.itMessage);
        itPassengerFlow = findView(R.id.itPassengerFlow);
        itMine = findView(R.id.itMine);
        itMonitoring.setSelected(true);
        itMessage.setMessageNumber(0);
        itemViewList.add(itMonitoring);
        itemViewList.add(itMessage);
        itemViewList.add(itMine);
        adapterContent = new PagerAdapter(getSupportFragmentManager());
        vpContent.setAdapter(adapterContent);
        vpContent.setOffscreenPageLimit(3);
        // Relies on the pager clamping the index to its page range. The default -1 lands on page
        // 0, and SHOW_MINE (3) lands on page 2, which is the "mine" page.
        vpContent.setCurrentItem(specifiedFragmentIndex);
        // Resyncs the tab highlights to the page the pager actually settled on, overriding the
        // default selection made above.
        setSelectedItem(vpContent.getCurrentItem());
        // Created once so the back handler can cancel this same toast instance when the app exits.
        toast = Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only SHOW_MESSAGE triggers any action. A missing extra falls back to SHOW_MONITOR and is
        // ignored.
        int show = intent.getIntExtra(SHOW, SHOW_MONITOR);
        if (show == SHOW_MESSAGE) {
            vpContent.setCurrentItem(SHOW_MESSAGE);
            setSelectedItem(vpContent.getCurrentItem());
            // FragmentPagerAdapter tags its pages as "android:switcher:<pagerId>:<position>"
            MessageFragment messageFragment = (MessageFragment) getSupportFragmentManager().findFragmentByTag
                    ("android:switcher:" + vpContent.getId() + ":" + SHOW_MESSAGE);
            // This is null if the message page has not been instantiated yet, and in that case no
            // refresh happens.
            if (messageFragment != null) {
                messageFragment.refresh();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // mTouchTime starts at 0, so the first press always shows the toast. A second press 1.2 s
        // later exits, while one 2 s later only shows the toast again. The timestamp is updated on
        // every press.
        if (System.currentTimeMillis() - mTouchTime < 1500) {
            toast.cancel();
            super.onBackPressed();
        } else {
            toast.show();
        }
        mTouchTime = System.currentTimeMillis();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickAlarmEvent(ClickAlarmEvent event) {
        // Events arriving while the activity is finishing are dropped.
        if (isFinishing()) {
            return;
        }
        // Posting to the view's queue runs the click after the current dispatch completes. The
        // sticky post lets MessageFragment receive the event even if it registers later.
        itMessage.post(() -> {
            itMessage.performClick();
            EventBus.getDefault().postSticky(new Switch2AlarmEvent());
        });
    }

    @Override
    protected void setListener() {
        // Selecting the page fires onPageSelected, and setSelectedItem then clears the highlight
        // on the other tabs.
        itMonitoring.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                itMonitoring.setSelected(true);
                vpContent.setCurrentItem(0);
            }
        });
        itMessage.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                itMessage.setSelected(true);
                vpContent.setCurrentItem(1);
            }
        });
        itMine.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                itMine.setSelected(true);
                vpContent.setCurrentItem(2);
            }
        });
        // Keeps the tab highlights correct when the user swipes between pages as well as when they
        // click.
        vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int
                    positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setSelectedItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void getExtraParams() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        specifiedFragmentIndex = intent.getIntExtra(SHOW, SHOW_MONITOR);
    }

    /**
     * Highlights only the tab at position. Any position outside 0–2 clears every highlight.
     */
    private void setSelectedItem(int position) {
        for (int i = 0; i < itemViewList.size(); i++) {
            if (i == position) {
                itemViewList.get(i).setSelected(true);
            } else {
                itemViewList.get(i).setSelected(false);
            }
        }
    }

    /**
     * Implemented by MessageFragment, whose refresh() is called from onNewIntent.
     */
    public interface OnMessageReceive {
        void refresh();
    }

    /**
     * Has the shape of the call MessageFragment.applyFilter makes on each MessageTypeFragment with
     * the chosen stores and time range.
     */
    public interface OnFilterDataChange {
        void onChange(List<StoreInfoEntity> selectedStore, String beginTime, String
                endTime);
    }

    private class PagerAdapter extends FragmentPagerAdapter {
        /**
         * Three titles fix the page count at 3, so getItem is never asked for position 3.
         */
        private String[] title = new String[]{"首页", "消息", "我的"};

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title[position];
        }

        @Override
        public int getCount() {
            return title.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new MonitoringFragment();
                    break;
                case 1:
                    fragment = new MessageFragment();
                    break;
                case 2:
                case 3:
                    fragment = new MineFragment();
                    break;
            }
            return fragment;
        }
    }
}
