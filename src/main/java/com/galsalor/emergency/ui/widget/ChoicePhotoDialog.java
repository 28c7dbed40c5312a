package com.galsalor.emergency.ui.widget;

import android.app.DialogFragment;

// SKELETON: to be completed
public class ChoicePhotoDialog extends DialogFragment {
    public void setOnOkClickListener(CallbackAdapter callback) {
    }

    public static class CallbackAdapter {
        public void onChoiceAPhotoClick() {
        }

        public void onTaleAPhotoClick() {
        }
    }
}
