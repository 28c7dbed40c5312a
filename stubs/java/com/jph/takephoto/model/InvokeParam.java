package com.jph.takephoto.model;

import java.lang.reflect.Method;

// SKELETON: stand-in for TakePhoto, to be completed
public class InvokeParam {
    public Method getMethod() {
        return null;
    }
}
