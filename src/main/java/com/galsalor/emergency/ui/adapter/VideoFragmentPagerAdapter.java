/*
 * Pager adapter that keeps one fragment per page and per mode, attaching and detaching it instead
 * of destroying it. All page changes in one update pass go into a single transaction, which
 * instantiateItem or destroyItem opens on first need and finishUpdate commits. setMultiChannel
 * only changes the tags used afterwards, so later lookups find or create fragments under the new
 * mode's tags.
 */
package com.galsalor.emergency.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 视频分页适配器：与 FragmentPagerAdapter 相同（页面 attach/detach，当前页菜单可见），
 * 但单通道与多通道模式使用不同的 Fragment 标签，切换模式时不会取到另一模式的页面。
 */
public abstract class VideoFragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private FragmentTransaction curTransaction;
    private Fragment currentPrimaryItem;
    private boolean multiChannel;

    public VideoFragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public void setMultiChannel(boolean multiChannel) {
        this.multiChannel = multiChannel;
    }

    public abstract Fragment getItem(int position);

    /**
     * For example, container 42 at position 1 in multi-channel mode gives
     * android:switcher:42:1:true, and single-channel mode ends in :false, so the two modes never
     * share a tag.
     */
    public static String makeFragmentName(int viewId, long id, boolean multiChannel) {
        return "android:switcher:" + viewId + ":" + id + ":" + multiChannel;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        String name = makeFragmentName(container.getId(), position, multiChannel);
        // A fragment detached in an earlier pass is reused with its state, and getItem is called
        // only when no fragment has this tag.
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            curTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            curTransaction.add(container.getId(), fragment, name);
        }
        // New or re-attached pages start with their menu hidden, and setPrimaryItem shows the menu
        // for the current page only.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        // Detaching keeps the fragment in the manager under its tag, so a later instantiateItem at
        // the same position and mode finds it again.
        curTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
            }
            fragment.setMenuVisibility(true);
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            // commitNow applies the batched add, attach and detach before it returns, and allowing
            // state loss lets it run even after the host has saved its state.
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
