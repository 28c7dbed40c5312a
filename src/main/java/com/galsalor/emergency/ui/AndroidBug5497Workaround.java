/*
 * Keeps an activity's first content child sized to the part of the window the soft keyboard leaves
 * visible. assistActivity attaches a global-layout listener. On each layout pass the listener
 * compares the visible frame height with the last one it recorded and, on a change, rewrites the
 * child's layout height and requests a new layout. It must run after the content view is set, so
 * that child 0 exists.
 */
package com.galsalor.emergency.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Resizes the activity's content view when the soft keyboard covers part of the window.
 */
public class AndroidBug5497Workaround {

    /**
     * Nothing keeps a reference to the instance except the listener it registers, which keeps it
     * alive as long as the view tree holds that listener.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private final View mChildOfContent;
    private FrameLayout.LayoutParams frameLayoutParams;
    /**
     * Starts at 0, so the first layout pass always applies a height.
     */
    private int usableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        this.mChildOfContent = content.getChildAt(0);
        this.mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        // The cast holds because android.R.id.content is a FrameLayout. The params are changed in
        // place later.
        this.frameLayoutParams = ((FrameLayout.LayoutParams) this.mChildOfContent.getLayoutParams());
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int totalHeight = this.mChildOfContent.getRootView().getHeight();
            int heightDifference = totalHeight - usableHeightNow;

            // Example: root 1920 and visible 1100 give a difference of 820, more than 480, so the
            // height becomes 1100. With visible 1850 the difference of 70 restores 1920.
            boolean isShowKeyboard = heightDifference > (totalHeight / 4);
            if (isShowKeyboard) {
                // keyboard probably just became visible
                frameLayoutParams.height = (totalHeight - heightDifference);
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = (totalHeight);
            }
            this.mChildOfContent.requestLayout();
            // Saving the height only after a change stops the loop: the requestLayout pass sees
            // the same height and does nothing.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        this.mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

}
