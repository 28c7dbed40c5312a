/*
 * Inflates its row layout into itself and sets the title from the actionLayoutTitle attribute
 * once, at construction. An absent attribute leaves the title empty.
 */
package com.galsalor.emergency.ui.widget.actionLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsalor.emergency.R;

/**
 * 可点击的一行：标题（取自布局属性）和右箭头
 */
public class ActionLayout extends LinearLayout {

    public ActionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_action_layout, this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionLayout);
        ((TextView) findViewById(R.id.action_title)).setText(a.getString(R.styleable.ActionLayout_actionLayoutTitle));
        // Recycled right after the single read, since the TypedArray is not kept.
        a.recycle();
    }
}
