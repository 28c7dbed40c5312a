package com.shockwave.pdfium.util;

// Stand-in for pdfium-android (its native renderer does not load on a JVM): a scaled page size.
public class SizeF {
    private final float width;
    private final float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
