package com.jph.takephoto.model;

// SKELETON: stand-in for TakePhoto, to be completed
public class TResult {
    public TImage getImage() {
        return null;
    }
}
