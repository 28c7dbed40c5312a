package com.jph.takephoto.model;

import android.app.Activity;

// SKELETON: stand-in for TakePhoto, to be completed
public class TContextWrap {
    public static TContextWrap of(Activity activity) {
        return new TContextWrap();
    }
}
