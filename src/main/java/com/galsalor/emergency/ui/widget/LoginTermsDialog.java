package com.galsalor.emergency.ui.widget;

import android.support.v4.app.DialogFragment;

// SKELETON: to be completed
public class LoginTermsDialog extends DialogFragment {
    public void setListener(LoginItermsListener listener) {
    }

    public interface LoginItermsListener {
        void agreementAction();

        void privacyAction();

        void noUseAction();

        void useAction();
    }
}
