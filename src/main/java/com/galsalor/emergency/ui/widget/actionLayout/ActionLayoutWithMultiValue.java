package com.galsalor.emergency.ui.widget.actionLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// SKELETON: to be completed
public class ActionLayoutWithMultiValue extends LinearLayout {
    public ActionLayoutWithMultiValue(Context context) {
        this(context, null);
    }

    public ActionLayoutWithMultiValue(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(String value) {
    }
}
