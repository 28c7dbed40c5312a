/*
 * Shows a confirm dialog built from values that the setters store in fields. onCreateView reads
 * those fields once, so the setters must run before the view is created. Each button dismisses the
 * dialog first and then calls the matching method of the callback. The default no-op adapter lets
 * callers override only the click they need. Colors left at 0 keep whatever the layout defines,
 * and the sub message row is hidden when its text is null or empty.
 */
package com.galsalor.emergency.ui.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsalor.emergency.R;

/**
 * 通用确认框：标题栏（可设背景色）、主信息、副信息、取消和确认按钮
 */
public class CommonDialog extends DialogFragment {
    private String title;
    /**
     * 0 means unset, so a fully transparent color, whose value is 0, cannot be chosen for the
     * title background.
     */
    private int titleBackgroundColor;
    private String mainMessage;
    private String subMessage;
    private String confirmText = "确定";
    private int confirmTextColor;
    private String negativeText = "取消";
    private int negativeTextColor;
    /**
     * Starts as a no-op adapter, so both buttons work even if setCallback is never called.
     */
    private CallbackAdapter callback = new CallbackAdapter();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_common, container, false);
        TextView tvTitle = view.findViewById(R.id.dialog_title);
        tvTitle.setText(title);
        if (titleBackgroundColor != 0) {
            tvTitle.setBackgroundColor(titleBackgroundColor);
        }
        TextView tvMain = view.findViewById(R.id.dialog_main_message);
        tvMain.setText(mainMessage);
        TextView tvSub = view.findViewById(R.id.dialog_sub_message);
        tvSub.setText(subMessage);
        tvSub.setVisibility(TextUtils.isEmpty(subMessage) ? View.GONE : View.VISIBLE);
        TextView tvNegative = view.findViewById(R.id.dialog_negative);
        tvNegative.setText(negativeText);
        if (negativeTextColor != 0) {
            tvNegative.setTextColor(negativeTextColor);
        }
        tvNegative.setOnClickListener(v -> {
            dismiss();
            callback.onCancelClick();
        });
        TextView tvConfirm = view.findViewById(R.id.dialog_confirm);
        tvConfirm.setText(confirmText);
        if (confirmTextColor != 0) {
            tvConfirm.setTextColor(confirmTextColor);
        }
        tvConfirm.setOnClickListener(v -> {
            dismiss();
            callback.onOKClick();
        });
        return view;
    }

    /**
     * The setters only store values; calling them after the view exists does not change what is
     * shown.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleBackgroundColor(int color) {
        this.titleBackgroundColor = color;
    }

    public void setMainMessage(String message) {
        this.mainMessage = message;
    }

    public void setSubMessage(String message) {
        this.subMessage = message;
    }

    public void setConfirmText(String text) {
        this.confirmText = text;
    }

    public void setConfirmTextColor(int color) {
        this.confirmTextColor = color;
    }

    public void setNegativeText(String text) {
        this.negativeText = text;
    }

    public void setNegativeTextColor(int color) {
        this.negativeTextColor = color;
    }

    public void setCallback(CallbackAdapter callback) {
        this.callback = callback;
    }

    /**
     * Subclass this and override onOKClick or onCancelClick as needed; both do nothing by default.
     */
    public static class CallbackAdapter {
        public void onOKClick() {
        }

        public void onCancelClick() {
        }
    }
}
