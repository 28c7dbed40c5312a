/*
 * Shows a four-tab message screen scoped to a single store. The store id comes from the launching
 * intent, and the tab strip is bound to a pager. Each page is a MessageTypeFragment given its tab
 * position as a type index and the store id as a string. The back arrow closes the screen.
 */
package com.galsalor.emergency.ui.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.AppCompatImageView;

import com.galsalor.emergency.R;
import com.galsalor.emergency.base.BaseActivity;
import com.galsalor.emergency.ui.message.MessageTypeFragment;
import com.galsalor.emergency.ui.widget.CustomViewPager;
import com.galsalor.emergency.ui.widget.PagerSlidingTabStrip;

public class AlarmActivity extends BaseActivity {
    public static final String STORE_ID = "storeId";

    private AppCompatImageView ivBack;
    private PagerSlidingTabStrip tabType;
    private CustomViewPager vpContent;
    private PagerAdapter adapter;
    private int storeId;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_alarm;
    }

    @Override
    protected void initUIComponent() {
        ivBack = findView(R.id.ivBack);
        tabType = findView(R.id.tabsType);
        vpContent = findView(R.id.vpContent);
        // The pager has four pages, so a limit of 4 keeps every page alive once it has been
        // created.
        vpContent.setOffscreenPageLimit(4);
        adapter = new PagerAdapter(getSupportFragmentManager());
        vpContent.setAdapter(adapter);
        tabType.setViewPager(vpContent);
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(v -> finish());
    }

    @Override
    protected void getExtraParams() {
        // Defaults to -1 when the extra is absent, and every page then receives the string "-1".
        storeId = getIntent().getIntExtra(STORE_ID, -1);
    }

    @Override
    protected void processLogic() {

    }

    private class PagerAdapter extends FragmentPagerAdapter {
        /**
         * The length of this array sets the page count. Its order must match the type indices that
         * getItem hands out.
         */
        private String[] title = new String[]{"全部", "报警", "操作", "系统"};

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

        /**
         * storeId is read when a page is first instantiated, not when the adapter is built.
         */
        @Override
        public Fragment getItem(int position) {
            MessageTypeFragment fragment = new MessageTypeFragment();
            // Each tab position is passed straight through as the type index. For example, tab 1
            // gets type 1, so these cases follow the title order.
            switch (position) {
                case 0:
                    fragment.setDataType(0, String.valueOf(storeId));
                    break;
                case 1:
                    fragment.setDataType(1, String.valueOf(storeId));
                    break;
                case 2:
                    fragment.setDataType(2, String.valueOf(storeId));
                    break;
                case 3:
                    fragment.setDataType(3, String.valueOf(storeId));
                    break;
            }
            return fragment;
        }
    }

}
