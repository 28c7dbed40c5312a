/*
 * Reuses the row inflated by ActionLayout and sets the text of its action_value view, so that
 * layout must contain the view.
 */
package com.galsalor.emergency.ui.widget.actionLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galsalor.emergency.R;

/**
 * 带值的一行：标题、值和右箭头
 */
public class ActionLayoutWithMultiValue extends ActionLayout {

    public ActionLayoutWithMultiValue(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(String value) {
        ((TextView) findViewById(R.id.action_value)).setText(value);
    }
}
