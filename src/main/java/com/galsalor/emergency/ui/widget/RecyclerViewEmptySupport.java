/*
 * Wraps a RecyclerView and a gray text view that both fill this frame, and shows exactly one of
 * them. The text shows when there is no adapter or the adapter has no items; the list shows
 * otherwise. The inner list's setAdapter moves the data observer from the old adapter to the new
 * one, so full changes, inserts and removals keep the choice current.
 */
package com.galsalor.emergency.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 列表为空时显示“暂无数据”的 RecyclerView 容器
 */
public class RecyclerViewEmptySupport extends FrameLayout {
    private final RecyclerView recyclerView;
    private final TextView emptyView;

    /**
     * As a field initializer this exists before the constructor body builds the list that
     * registers it. Range changes and moves are not handled, since they leave the item count as it
     * was.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkEmpty();
        }
    };

    public RecyclerViewEmptySupport(Context context) {
        this(context, null);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context) {
            @Override
            public void setAdapter(Adapter adapter) {
                // Unregistering stops a replaced adapter from toggling visibility later.
                Adapter old = getAdapter();
                if (old != null) {
                    old.unregisterAdapterDataObserver(observer);
                }
                super.setAdapter(adapter);
                if (adapter != null) {
                    adapter.registerAdapterDataObserver(observer);
                }
                // Checks at once, so the new adapter's current count decides visibility without
                // waiting for a data event.
                checkEmpty();
            }
        };
        emptyView = new TextView(context);
        emptyView.setText("暂无数据");
        emptyView.setTextColor(Color.GRAY);
        emptyView.setGravity(Gravity.CENTER);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // There is no adapter yet, so the text starts visible and the list hidden.
        checkEmpty();
    }

    /**
     * Set the adapter through this list so that its override registers the observer.
     */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public View getEmptyView() {
        return emptyView;
    }

    private void checkEmpty() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        recyclerView.setVisibility(empty ? GONE : VISIBLE);
    }
}
