/*
 * Hosts the orders screen: a tab strip over a pager of three OrderStatusFragment pages for all,
 * unpaid and paid orders, plus a search box. The pager's adapter records the page currently in
 * front through setPrimaryItem. Pressing Enter in the search box acts on that fragment only: it
 * starts a keyword search, or, when the box is empty, leaves search mode and reloads the full
 * list.
 */
package com.galsalor.emergency.ui.mine;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.galsalor.emergency.R;
import com.galsalor.emergency.base.BaseActivity;
import com.galsalor.emergency.ui.widget.CustomViewPager;
import com.galsalor.emergency.ui.widget.PagerSlidingTabStrip;

public class OrdersActivity extends BaseActivity {
    private int currentPage = 0;
    private AppCompatImageView ivBack;
    private PagerSlidingTabStrip tabType;
    private CustomViewPager vpContent;
    private AppCompatEditText edtSearch;
    /**
     * Kept as a field so the key listener can ask it for the fragment in front.
     */
    private PagerAdapter adapter;

    @Override
    protected void initUIComponent() {
        ivBack = findView(R.id.ivBack);
        edtSearch = findView(R.id.ivSearch);
        tabType = findView(R.id.tabsType);
        vpContent = findView(R.id.vpContent);

        adapter = new PagerAdapter(getSupportFragmentManager());
        vpContent.setAdapter(adapter);
        // The strip is bound after the pager has its adapter, which supplies the tab titles
        // through getPageTitle.
        tabType.setViewPager(vpContent);
    }

    @Override
    protected void processLogic() {
        statusBarLightMode(this);
    }

    @Override
    protected int getStatusBarColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    protected void setListener() {
        // 点击返回
        ivBack.setOnClickListener(v -> finish());
        // 输入搜索关键字
        edtSearch.setOnKeyListener((v, keyCode, event) -> {
            // Checking ACTION_DOWN handles each Enter press once, because the key listener is also
            // called when the key is released.
            if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                String searchContent = edtSearch.getText().toString();
                OrderStatusFragment fragment = adapter.getCurrentFragment();
                // Empty input ends the current fragment's search and reloads its full list from
                // the first page.
                if (searchContent.isEmpty()) {
                    // 输入为空，则重置页码信息
                    resetPageInfo();
                    fragment.setSearching(false);
                    fragment.processLogic();
                } else {
                    // 根据搜索内容进行搜索
                    // The flag and keyword are set before the first search so that later pull-up
                    // paging continues the same search.
                    fragment.setSearching(true);
                    fragment.setSearchContent(searchContent);
                    fragment.searchOrder(searchContent, false);
                }
                // Returning true consumes the Enter key, so the text box does not process it as
                // well.
                return true;
            }
            return false;
        });
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_orders;
    }

    private class PagerAdapter extends FragmentPagerAdapter {
        /**
         * Tab titles; their count sets the number of pages, and each index matches a case in
         * getItem.
         */
        private String[] title = { "全部", "待支付", "已支付" };

        private OrderStatusFragment mCurrentFragment;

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

            // description: 根据传入的参数，传递给后台数据类型
            // 数据类型为:0待支付 1已支付

            OrderStatusFragment fragment = new OrderStatusFragment();
            // Maps tab position to the order type stored in the fragment's arguments; a position
            // outside 0 to 2 would store no argument, and the fragment would then keep ALL.
            switch (position) {
                case 0:
                    // 设置获取的数据类型，负责向接口传入数据类型参数
                    // 全部为-1
                    fragment.setDataType(OrderStatusFragment.ALL);
                    break;
                case 1:
                    // 待支付为0
                    fragment.setDataType(OrderStatusFragment.WAIT_PAY);
                    break;
                case 2:
                    // 已支付为1
                    fragment.setDataType(OrderStatusFragment.PAID);
                    break;
            }

            return fragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this for the page now in front, so mCurrentFragment follows swipes
            // and tab taps.
            mCurrentFragment = (OrderStatusFragment) object;
            super.setPrimaryItem(container, position, object);
        }

        /**
         * Returns null until the pager has called setPrimaryItem once.
         */
        public OrderStatusFragment getCurrentFragment() {
            return mCurrentFragment;
        }
    }
}
