/*
 * Builds a bottom navigation entry by inflating its layout into itself and reading the icon and
 * text from the ItemView attributes once, in the constructor. After that, only the badge can
 * change.
 */
package com.galsalor.emergency.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsalor.emergency.R;

/**
 * 底部导航项：图标、文字（取自布局属性）和未读数角标；选中状态同时作用于图标和文字
 */
public class ItemView extends LinearLayout {
    private TextView tvBadge;

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.widget_item_view, this);
        // The TypedArray is recycled right after the two reads, so these attributes are not read
        // again later.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemView);
        ((ImageView) findViewById(R.id.item_view_icon)).setImageDrawable(a.getDrawable(R.styleable.ItemView_itemViewIcon));
        ((TextView) findViewById(R.id.item_view_text)).setText(a.getString(R.styleable.ItemView_itemViewText));
        a.recycle();
        tvBadge = findViewById(R.id.item_view_badge);
    }

    /**
     * 未读数，0 时不显示角标
     */
    public void setMessageNumber(int number) {
        // Zero or negative hides the badge, and 100 or more is capped: 150 shows "99+" while 7
        // shows "7".
        tvBadge.setVisibility(number > 0 ? VISIBLE : GONE);
        tvBadge.setText(number > 99 ? "99+" : String.valueOf(number));
    }
}
