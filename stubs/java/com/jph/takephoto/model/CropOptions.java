package com.jph.takephoto.model;

import java.io.Serializable;

/**
 * Stand-in for the TakePhoto library's CropOptions: the aspect the crop keeps.
 */
public class CropOptions implements Serializable {
    /**
     * Only the aspect is kept; the library's CropOptions also holds an output size.
     */
    private int aspectX;
    private int aspectY;

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public static class Builder {
        private final CropOptions options = new CropOptions();

        public Builder setAspectX(int aspectX) {
            options.aspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            options.aspectY = aspectY;
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}
