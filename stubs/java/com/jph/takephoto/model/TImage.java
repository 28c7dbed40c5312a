package com.jph.takephoto.model;

/**
 * Stand-in for the TakePhoto library's TImage: the saved image file.
 */
public class TImage {
    private final String originalPath;

    public TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
