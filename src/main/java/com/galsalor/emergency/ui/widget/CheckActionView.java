/*
 * A row showing a title taken from the checkActionTitle attribute, next to a switch; tapping
 * anywhere on the row toggles the switch.
 */
package com.galsalor.emergency.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsalor.emergency.R;

/**
 * 带开关的一行：标题取自布局属性，点击整行或开关都切换开关
 */
public class CheckActionView extends LinearLayout {

    public CheckActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_check_action, this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckActionView);
        ((TextView) findViewById(R.id.check_action_title)).setText(a.getString(R.styleable.CheckActionView_checkActionTitle));
        // The TypedArray is recycled as soon as the title has been read.
        a.recycle();
        SwitchCompat switchView = findViewById(R.id.check_action_switch);
        // Taps on the switch itself toggle it directly; this listener covers the rest of the row.
        setOnClickListener(v -> switchView.toggle());
    }
}
