package com.jph.takephoto.model;

// SKELETON: stand-in for TakePhoto, to be completed
public class TImage {
    public String getOriginalPath() {
        return null;
    }
}
