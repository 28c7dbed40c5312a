/*
 * Shows the terms prompt and forwards each of its four taps to the listener without dismissing, so
 * the listener decides whether to open a document, close the app or go on. The listener must be
 * set before any tap, since the clicks call it without a null check. The dialog cannot be
 * dismissed with back or an outside touch.
 */
package com.galsalor.emergency.ui.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsalor.emergency.R;

/**
 * 首次使用时的用户协议和隐私政策提示：两份协议的链接，不同意和同意
 */
public class LoginTermsDialog extends DialogFragment {
    private LoginTermsListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 必须选择同意或不同意
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_login_terms, container, false);
        view.findViewById(R.id.terms_agreement).setOnClickListener(v -> listener.agreementAction());
        view.findViewById(R.id.terms_privacy).setOnClickListener(v -> listener.privacyAction());
        view.findViewById(R.id.terms_disagree).setOnClickListener(v -> listener.noUseAction());
        view.findViewById(R.id.terms_agree).setOnClickListener(v -> listener.useAction());
        return view;
    }

    public void setListener(LoginTermsListener listener) {
        this.listener = listener;
    }

    /**
     * agreementAction and privacyAction answer the two document links; noUseAction and useAction
     * answer disagree and agree.
     */
    public interface LoginTermsListener {
        void agreementAction();

        void privacyAction();

        void noUseAction();

        void useAction();
    }
}
