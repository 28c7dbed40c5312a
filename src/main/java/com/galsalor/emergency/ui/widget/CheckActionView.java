package com.galsalor.emergency.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// SKELETON: to be completed
public class CheckActionView extends LinearLayout {
    public CheckActionView(Context context) {
        this(context, null);
    }

    public CheckActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
