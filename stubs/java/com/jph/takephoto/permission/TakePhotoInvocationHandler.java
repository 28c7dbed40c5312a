package com.jph.takephoto.permission;

// SKELETON: stand-in for TakePhoto, to be completed
public class TakePhotoInvocationHandler {
    public static TakePhotoInvocationHandler of(InvokeListener listener) {
        return new TakePhotoInvocationHandler();
    }

    public Object bind(Object delegate) {
        return delegate;
    }
}
