/*
 * Frame layout that turns a vertical drag past its content's scroll limit into a refresh callback
 * carrying the drag direction. onInterceptTouchEvent tracks moves and takes over the gesture once
 * the drag passes the touch slop toward an edge the content cannot scroll past. onTouchEvent then
 * waits for the finger to lift and fires the listener if the total drag exceeds the trigger
 * distance. While refreshing, touches pass straight through to the content until
 * setRefreshing(false) is called.
 */
package com.galsalor.emergency.base.widget.swipyrefreshlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 支持顶部下拉和底部上拉的刷新布局：内容已滚到顶（底）时再下拉（上拉）超过一定距离即触发刷新
 */
public class SwipyRefreshLayout extends FrameLayout {
    private final int touchSlop;
    private final int triggerDistance;
    /**
     * Created in the constructor but only added as a child in onFinishInflate.
     */
    private final ProgressBar progressBar;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;
    /**
     * Null when no refresh drag is under way; it is set during interception and cleared on up or
     * cancel.
     */
    private SwipyRefreshLayoutDirection dragDirection;

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64 dp converted to pixels; on a screen with density 3.0, a drag of more than 192 px is
        // needed.
        triggerDistance = (int) (64 * getResources().getDisplayMetrics().density);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after inflation, so it is drawn above the inflated children while child 0 remains
        // the first inflated child.
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        progressBar.setVisibility(refreshing ? VISIBLE : GONE);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, no gesture is intercepted, so a second refresh cannot start until
        // setRefreshing(false) is called.
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Each new touch clears the previous direction, so interception only starts from a
                // fresh drag.
                dragDirection = null;
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is positive when the finger moves down. For example, with a touch slop of 24
                // px, moving 30 px down on a list already at its top sets TOP.
                float dy = ev.getY() - downY;
                View target = findScrollTarget(this);
                if (dy > touchSlop && !target.canScrollVertically(-1)) {
                    dragDirection = SwipyRefreshLayoutDirection.TOP;
                } else if (dy < -touchSlop && !target.canScrollVertically(1)) {
                    dragDirection = SwipyRefreshLayoutDirection.BOTTOM;
                }
                break;
        }
        // Once a direction is set, returning true takes the gesture from the child, which then
        // receives ACTION_CANCEL.
        return dragDirection != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragDirection == null) {
            // Without a drag direction, the FrameLayout's default touch handling applies.
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            SwipyRefreshLayoutDirection direction = dragDirection;
            dragDirection = null;
            // Distance is measured from the down point, not from where interception began, and a
            // cancelled gesture never triggers. For example, 200 px triggers against a 192 px
            // threshold.
            if (action == MotionEvent.ACTION_UP && Math.abs(ev.getY() - downY) > triggerDistance) {
                setRefreshing(true);
                // Moves the progress bar to the edge the drag came from before the listener is
                // notified.
                progressBar.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        (direction == SwipyRefreshLayoutDirection.TOP ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL));
                if (listener != null) {
                    listener.onRefresh(direction);
                }
            }
        }
        // Every event of an intercepted gesture is consumed until the gesture ends.
        return true;
    }

    /**
     * 内容中的列表，没有则为第一个子控件
     */
    private View findScrollTarget(View view) {
        if (view instanceof RecyclerView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // The progress bar is skipped so it is never chosen as the scroll target.
                View target = child == progressBar ? null : findScrollTarget(child);
                if (target instanceof RecyclerView) {
                    return target;
                }
            }
        }
        // If no RecyclerView is found, the top-level call returns the first child, or the layout
        // itself when it has no children. Recursive calls return the child unchanged, and the loop
        // ignores it unless it is a RecyclerView.
        return view == this && getChildCount() > 0 ? getChildAt(0) : view;
    }

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }
}
