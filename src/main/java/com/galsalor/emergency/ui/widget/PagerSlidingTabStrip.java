/*
 * Builds one equal-width text tab per adapter page when setViewPager is called, then keeps the
 * selected tab and the pager in step both ways. A tap sets the pager's current item, and the
 * pager's page-selected callback calls selectTab. selectTab recolors the tabs, scrolls the strip
 * to center the chosen one and records its index. onDraw uses that index to paint a 2 dp bar in
 * the primary color under the tab.
 */
package com.galsalor.emergency.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsalor.emergency.R;

/**
 * ViewPager 的标签栏：标题取自 adapter 的 getPageTitle，选中的标签下方画指示条，点击标签切换页面
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int selectedColor;
    private ViewPager pager;
    private int currentPosition;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the container to the strip's width so the weighted tabs share it equally when
        // they fit.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default; without this the indicator bar would never be
        // painted.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        selectedColor = ContextCompat.getColor(context, R.color.colorPrimary);
        indicatorPaint.setColor(selectedColor);
    }

    /**
     * The pager must already have its adapter, because the tab count and titles are read only
     * here; pages added later get no tab until this is called again.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Clears the tabs from an earlier call before rebuilding.
        tabsContainer.removeAllViews();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setOnClickListener(v -> this.pager.setCurrentItem(position));
            // Width 0 with weight 1 gives every tab the same share of the container.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Marks the pager's current page right away, since no page-selected event fires for the
        // page already showing.
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        currentPosition = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? selectedColor : Color.DKGRAY);
        }
        // getChildAt returns null for an index with no tab, so such a position only updates the
        // colors and the stored index.
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centers the tab: for a 1080 px strip and a 360 px tab at left 720 the target is 720
            // - (1080 - 360) / 2 = 360. Out-of-range targets are clamped by the scroll view.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        // Redraws so that onDraw moves the indicator to the new tab.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab != null) {
            // The bar spans the tab's left and right edges over the bottom indicatorHeight pixels
            // of the strip.
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
