package com.galsalor.emergency.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;

// SKELETON: to be completed
public abstract class VideoFragmentPagerAdapter extends PagerAdapter {
    public VideoFragmentPagerAdapter(FragmentManager fm) {
    }

    public void setMultiChannel(boolean multiChannel) {
    }

    public abstract Fragment getItem(int position);

    public static String makeFragmentName(int viewId, long id, boolean multiChannel) {
        return "android:switcher:" + viewId + ":" + id + ":" + multiChannel;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
