package com.galsalor.emergency.ui.widget.actionLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// SKELETON: to be completed
public class ActionLayout extends LinearLayout {
    public ActionLayout(Context context) {
        this(context, null);
    }

    public ActionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
