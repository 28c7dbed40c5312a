/*
 * Adds nothing to ViewPager: both constructors pass straight through, so swiping and paging behave
 * as in the base class.
 */
package com.galsalor.emergency.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 页面容器，可左右滑动切换
 */
public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
