/*
 * A dialog offering album, camera or cancel. The first two choices dismiss it and then call the
 * matching method on the listener, while cancel only dismisses it.
 */
package com.galsalor.emergency.ui.widget;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsalor.emergency.R;

/**
 * 选择头像来源：从相册选择或拍照
 */
public class ChoicePhotoDialog extends DialogFragment {
    /**
     * Starts as a no-op adapter, so taps made before setOnOkClickListener do nothing instead of
     * failing.
     */
    private CallbackAdapter callback = new CallbackAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_choice_photo, container, false);
        view.findViewById(R.id.photo_album).setOnClickListener(v -> {
            dismiss();
            callback.onChoiceAPhotoClick();
        });
        view.findViewById(R.id.photo_camera).setOnClickListener(v -> {
            dismiss();
            callback.onTakeAPhotoClick();
        });
        view.findViewById(R.id.photo_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    public void setOnOkClickListener(CallbackAdapter callback) {
        this.callback = callback;
    }

    /**
     * Both methods do nothing by default, so a caller overrides only the ones it needs.
     */
    public static class CallbackAdapter {
        public void onChoiceAPhotoClick() {
        }

        public void onTakeAPhotoClick() {
        }
    }
}
