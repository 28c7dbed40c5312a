package com.videogo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

// SKELETON: stand-in for the Ezviz SDK, to be completed
public class CheckTextButton extends TextView {
    public CheckTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
