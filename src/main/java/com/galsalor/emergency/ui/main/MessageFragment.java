/*
 * Messages tab of the home screen. A pager in the child fragment manager holds four
 * MessageTypeFragment pages of types 0–3 with no store id. MainActivity's refresh() reloads every
 * created page right away if this fragment is resumed, and otherwise waits until onResume. The
 * filter label opens StoreFilterActivity for a result, and the returned stores and time range are
 * kept and pushed to each page. EventBus registration lasts from processLogic to onDestroyView,
 * and during it a sticky Switch2AlarmEvent moves to the alarm tab.
 */
package com.galsalor.emergency.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.AppCompatTextView;

import com.galsalor.emergency.R;
import com.galsalor.emergency.base.BaseFragment;
import com.galsalor.emergency.model.StoreInfoEntity;
import com.galsalor.emergency.model.Switch2AlarmEvent;
import com.galsalor.emergency.ui.message.MessageTypeFragment;
import com.galsalor.emergency.ui.message.StoreFilterActivity;
import com.galsalor.emergency.ui.widget.CustomViewPager;
import com.galsalor.emergency.ui.widget.PagerSlidingTabStrip;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment implements MainActivity.OnMessageReceive {
    private static final int STORE_FILTER_REQ_CODE = 1;
    private AppCompatTextView tvFilter;
    private PagerSlidingTabStrip tabType;
    private CustomViewPager vpContent;
    private PagerAdapter adapter;
    /**
     * Set when a refresh arrives while this fragment is not resumed, and cleared by onResume.
     */
    private boolean refreshLater = false;
    private List<StoreInfoEntity> selectedStore = new ArrayList<>();
    private String beginTime;
    private String endTime;

    @Override
    protected int initContentView() {
        return R.layout.fragment_message;
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void initUIComponent() {
        tvFilter = findView(R.id.tvFilter);
        tabType = findView(R.id.tabsType);
        vpContent = findView(R.id.vpContent);
        // With four pages and a limit of 4, all pages exist after the first layout, so refreshAll
        // and applyFilter can reach them all.
        vpContent.setOffscreenPageLimit(4);
        // The pages are nested in this fragment, so the child manager is used. refreshAll and
        // applyFilter must look pages up in the same manager.
        adapter = new PagerAdapter(getChildFragmentManager());
        vpContent.setAdapter(adapter);
        tabType.setViewPager(vpContent);
    }

    @Override
    protected void setListener() {
        tvFilter.setOnClickListener(v -> showFilter());
    }

    @Override
    protected void processLogic() {
        // As a sticky subscriber, this receives a pending Switch2AlarmEvent immediately. The
        // unregister in onDestroyView lets the next view registration succeed, since EventBus
        // rejects double registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * 首页的报警入口：切到报警标签，并移除粘性事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSwitch2AlarmEvent(Switch2AlarmEvent event) {
        // Position 1 is the alarm ("报警") tab.
        vpContent.setCurrentItem(1);
        // Removing the event stops a later re-registration from jumping to the alarm tab again.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public void refresh() {
        // For example, two refreshes arriving in the background set the flag, and the next
        // onResume runs refreshAll only once.
        if (isResumed()) {
            refreshAll();
        } else {
            refreshLater = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshLater) {
            refreshLater = false;
            refreshAll();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, cancelled results and null data are ignored.
        if (requestCode == STORE_FILTER_REQ_CODE && resultCode == Activity.RESULT_OK &&
                data != null) {
            // The new selection replaces the previous stores rather than adding to them.
            selectedStore.clear();
            selectedStore.addAll((ArrayList<StoreInfoEntity>) data.getSerializableExtra
                    ("selected_store_list"));
            beginTime = data.getStringExtra("begin_time");
            endTime = data.getStringExtra("end_time");
            applyFilter();
        }
    }

    /**
     * Finds each page by FragmentPagerAdapter's tag format and skips pages that have not been
     * created.
     */
    private void refreshAll() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        for (int i = 0; i < adapter.getCount(); i++) {
            MessageTypeFragment fragment = (MessageTypeFragment) childFragmentManager
                    .findFragmentByTag("android:switcher:" + vpContent.getId() + ":" + i);
            if (fragment != null) {
                fragment.refresh();
            }
        }
    }

    /**
     * The stored filter is pushed only to pages that currently exist.
     */
    private void applyFilter() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        for (int i = 0; i < adapter.getCount(); i++) {
            MessageTypeFragment fragment = (MessageTypeFragment) childFragmentManager
                    .findFragmentByTag("android:switcher:" + vpContent.getId() + ":" + i);
            if (fragment != null) {
                fragment.onChange(selectedStore,
                        beginTime,
                        endTime);
            }

        }
    }

    private void showFilter() {
        Intent intent = new Intent(getActivity(), StoreFilterActivity.class);
        startActivityForResult(intent, STORE_FILTER_REQ_CODE);
    }

    private class PagerAdapter extends FragmentPagerAdapter {
        /**
         * Title order matches the type indices in getItem. onSwitch2AlarmEvent depends on index 1
         * being the alarm tab.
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

        @Override
        public Fragment getItem(int position) {
            MessageTypeFragment fragment = new MessageTypeFragment();
            switch (position) {
                case 0:
                    // Unlike AlarmActivity's pages, these receive no store id, so the store filter
                    // is left to onChange.
                    fragment.setDataType(0, null);
                    break;
                case 1:
                    fragment.setDataType(1, null);
                    break;
                case 2:
                    fragment.setDataType(2, null);
                    break;
                case 3:
                    fragment.setDataType(3, null);
                    break;
            }
            return fragment;
        }
    }
}
