package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.model.CropOptions;

// SKELETON: stand-in for TakePhoto, to be completed
public class TakePhotoImpl implements TakePhoto {
    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
    }

    @Override
    public void onPickMultipleWithCrop(int limit, CropOptions options) {
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
